/*
 * Wraps a list of conversation entries with message and status strings.
 */
package com.share.models.main.messages

data class MessagesResponse(
    val data: ArrayList<MessagesModel>,
    val message: String,
    val status: String,
)
