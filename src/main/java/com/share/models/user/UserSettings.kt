/*
 * Serializable value pairing a numeric id with a privacy string.
 */
package com.share.models.user

import java.io.Serializable

data class UserSettings
    (
    val id: Int,
    val privacy: String
) : Serializable
