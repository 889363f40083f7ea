/*
 * One country entry with its flag, names, continent and phone codes, all held as strings.
 */
package com.share.models.countries

data class CountriesModel(
    val continent: String,
    val flag: String,
    val id: Int,
    val name: String,
    val phonecode: String,
    val short_name: String,
    val show_phonecode: String
)
