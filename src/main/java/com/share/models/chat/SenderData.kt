/*
 * Holds a sender's profile: city, follow flag, story count, image, username and nested privacy
 * settings.
 */
package com.share.models.chat

data class SenderData(
        val city: City,
        val fullname: Any,
        val id: Int,
        val `is_follow`: Boolean,
        val profile_image: String,
        val stories_count: Int,
        val user_settings: UserSettings,
        val username: String
)
