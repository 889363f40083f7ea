package com.share.models.chat

/**
 * One chat message. For "image" and "video" types message holds the file URL, not text.
 * message_position is "current" for the signed-in user's own messages.
 */
data class ChatModel(
        val id: Int,
        val message: String,
        val message_type: String,
        val message_position: String,
        val sender_data: SenderData,
        val created_at: String,
        val ago_time: String
)
