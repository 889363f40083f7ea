/*
 * Holds one shared item: file and thumbnail URLs, file type, distance, seen flag, view count and
 * the owning User.
 */
package com.share.models.main.share

import java.io.Serializable

data class ShareModel(
    val created_at: String,
    val distance: Float,
    val file_type: String,
    val file_url: String,
    val id: Int,
    val is_seen: Boolean,
    val thumbnail_url: String,
    val user: User,
    val views_count: Int
) : Serializable {
}
