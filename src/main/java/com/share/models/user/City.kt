/*
 * Describes a city by id, country and coordinates; name may be omitted when one is built.
 */
package com.share.models.user

import java.io.Serializable

data class City(

    val country_id: Int,
    val country_name: String,
    val id: Int,
    val lat: Double,
    val lng: Double,
     val name:String="",
) : Serializable
