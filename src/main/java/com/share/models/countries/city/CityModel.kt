package com.share.models.countries.city

/**
 * One city of a country, as listed in the sign-up city dialog.
 */
data class CityModel(
    val country_id: Int,
    val id: Int,
    val name: String
)
