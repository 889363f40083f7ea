package com.share.models.chat

/**
 * The conversation with one user, newest message first.
 */
data class ChatResponse(
        val data: ArrayList<ChatModel>,
        val message: String,
        val status: String
)
