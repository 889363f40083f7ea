/*
 * Wraps a list of comments together with a message and a status string.
 */
package com.share.models.showStory.comments

data class CommentResponse(
    val data: ArrayList<CommentModel>,
    val message: String,
    val status: String
)
