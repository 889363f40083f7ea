/*
 * Wraps one list of share entries with message and status text; links and meta may be null.
 */
package com.share.models.main.posts

import com.share.models.main.share.ShareModel

data class PostsResponse(
    val data: ArrayList<ShareModel>,
    val message: String,
    val status: String,
    val links: Links?,
    val meta: Meta?
)
