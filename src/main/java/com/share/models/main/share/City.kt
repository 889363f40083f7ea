/*
 * City record with country and coordinates; only longitude and name may be null.
 */
package com.share.models.main.share

import java.io.Serializable

data class City(
    val country_id: Int,
    val country_name: String,
    val id: Int,
    val lat: Double,
    val lng: Double?,
    val name: String?
) : Serializable {
}
