/*
 * Holds an access token and its type, Serializable so it can travel inside a user.
 */
package com.share.models.user

import java.io.Serializable

data class Token(val access_token: String, val token_type: String) : Serializable
