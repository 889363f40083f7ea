/*
 * Describes a story's poster, nesting a shared City and this package's UserSettings.
 */
package com.share.models.showStory

import com.share.models.main.share.City

data class User(
    val city: City,
    val fullname: String,
    val id: Int,
    val is_follow: Boolean,
    val profile_image: String,
    val stories_count: Int,
    val user_settings: UserSettings,
    val username: String
)
