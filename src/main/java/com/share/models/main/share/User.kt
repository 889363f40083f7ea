/*
 * Describes the owner of a ShareModel: identity, profile image, follow flag, story count and
 * settings; only city may be null.
 */
package com.share.models.main.share

import java.io.Serializable

data class User(
    val city: City?,
    val id: Int,
    val is_follow: Boolean,
    val profile_image: String,
    val stories_count: Int,
    val user_settings: UserSettings,
    val username: String,
    val fullname: String
) : Serializable
