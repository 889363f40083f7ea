package com.share.models.countries.city

/**
 * The cities of one country; data is a mutable ArrayList like CountriesResponse's.
 */
data class CitiesResponse(
    val `data`: ArrayList<CityModel>,
    val message: String,
    val status: String
)
