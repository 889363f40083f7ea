package com.share.models.follow

/**
 * message says which way the toggle went; data holds the new state.
 */
data class FollowResponse(
    val data: FollowModel,
    val message: String,
    val status: String
)
