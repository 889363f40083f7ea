/*
 * Pairs a settings id with a privacy value stored as a String.
 */
package com.share.models.showStory

data class UserSettings(
    val id: Int,
    val privacy: String
)
