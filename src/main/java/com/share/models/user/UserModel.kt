/*
 * Describes one user's profile, follow and block flags, counts, location, access token and gallery
 * stories. Because it is Serializable, Java serialization of it also needs its city, token,
 * settings, nationality and story values to be serializable. Its coordinates are strings, while
 * City keeps them as doubles.
 */
package com.share.models.user

import com.share.models.main.share.ShareModel
import java.io.Serializable

data class UserModel(
    val city: City?,
    val date_of_birth: String,
    val email: String,
    val follower_count: Int,
    val following_count: Int,
    val gender: String,
    val id: Int,
    val is_follow: Boolean,
    val is_block: Boolean,
    val lat: String,
    val lng: String,
    val mobile: String,
    val nationality: Any,
    val profile_image: String,
    val stories_count: Int,
    val token: Token,
    val user_settings: UserSettings?,
    val username: String,
    val fullname: String,
    val gallary_storeis: ArrayList<ShareModel>
) : Serializable
