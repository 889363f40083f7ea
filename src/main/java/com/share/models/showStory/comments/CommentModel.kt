/*
 * Holds one comment's text, its id, its story id and its author.
 */
package com.share.models.showStory.comments

import com.share.models.showStory.User

data class CommentModel(

    val comment: String,
    val id: Int,
    val story_id: Int,
    val user: User

)
