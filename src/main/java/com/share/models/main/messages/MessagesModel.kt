/*
 * Holds one conversation entry: its last message and type, three user records, and two time
 * strings.
 */
package com.share.models.main.messages

import com.share.models.main.share.User

data class MessagesModel(
    val id: Int,
    val last_message: String,
    val message_type: String,
    val receiver_data: User,
    val sender_data: User,
    val other_user_data: User,
    val created_at: String,
    val ago_time: String,
)
