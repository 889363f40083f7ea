/*
 * Wraps a country list with status and message strings; the list is a mutable ArrayList.
 */
package com.share.models.countries

data class CountriesResponse(
    val `data`: ArrayList<CountriesModel>,
    val message: String,
    val status: String
)
