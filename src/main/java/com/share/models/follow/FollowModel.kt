package com.share.models.follow

/**
 * The follow state after the toggle: true when the user is now followed.
 */
data class FollowModel(
    val is_follow: Boolean
)
