package com.share.models.addComment

import com.share.models.showStory.comments.CommentModel

/**
 * Like CommentResponse, but data is the one comment just added, not a list.
 */
data class AddCommentResponse(
    val data: CommentModel,
    val message: String,
    val status: String
)
