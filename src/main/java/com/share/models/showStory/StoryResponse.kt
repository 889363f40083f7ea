/*
 * Wraps one StoryModel in data alongside status and message strings.
 */
package com.share.models.showStory

data class StoryResponse(
    val data: StoryModel,
    val message: String,
    val status: String
)
