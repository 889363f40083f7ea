package com.share.models.followUs

/**
 * Social links of the app; a network the app has no account on is null.
 */
data class FollowUsModel(
    val facebook: String?,
    val twitter: String?,
    val instagram: String?,
    val snapchat: String?,
    val youtube: String?,
    val whatsapp: String?
)
