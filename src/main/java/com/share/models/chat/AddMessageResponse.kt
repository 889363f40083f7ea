package com.share.models.chat

/**
 * Holds the one message just sent, not a list.
 */
data class AddMessageResponse(
        val data: ChatModel,
        val message: String,
        val status: String
)
