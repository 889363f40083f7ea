/*
 * Holds one story's fields, including its media URLs, viewer state, view count and nested User.
 */
package com.share.models.showStory

data class StoryModel(
    val created_at: String,
    val desc: String,
    val distance: Double,
    val file_type: String,
    val file_url: String,
    val id: Int,
    val is_seen: Boolean,
    val thumbnail_url: String,
    val user: User,
    val views_count: Int
)
