/*
 * Pairs a settings record id with a privacy value kept as free text.
 */
package com.share.models.chat

data class UserSettings(
        val id: Int,
        val privacy: String
)
