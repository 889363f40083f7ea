/*
 * Mutable, serializable list row holding a price, a check state and a profile image.
 */
package com.share.models

import java.io.Serializable

data class ListModel(
    var id: Int? = null,
    var name: String? = null,
    var price: Double = 0.0,
    var isChecked: Boolean = false,
    val type: String = "",
    val profile_image: String = ""
) : Serializable
