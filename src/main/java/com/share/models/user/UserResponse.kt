/*
 * Wraps a single user with a message and a status string.
 */
package com.share.models.user

data class UserResponse(
    val data: UserModel,
    val message: String,
    val status: String
)
