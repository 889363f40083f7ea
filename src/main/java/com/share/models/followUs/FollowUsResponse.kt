package com.share.models.followUs

/**
 * Holds one FollowUsModel, not a list.
 */
data class FollowUsResponse(
    val data: FollowUsModel,
    val message: String,
    val status: String
)
