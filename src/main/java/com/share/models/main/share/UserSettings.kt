/*
 * Holds a user's settings id and privacy value, kept as a string.
 */
package com.share.models.main.share

import java.io.Serializable

data class UserSettings(
    val id: Int,
    val privacy: String
) : Serializable {

}
