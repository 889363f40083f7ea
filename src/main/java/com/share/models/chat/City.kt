package com.share.models.chat

/**
 * The sender's city inside SenderData; lng and name may be null, as in the share City.
 */
data class City(
        val country_id: Int,
        val country_name: String,
        val id: Int,
        val lat: Double,
        val lng: Double?,
        val name: String?
)
