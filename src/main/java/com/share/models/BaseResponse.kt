/*
 * Serializable base for server replies, with a success check.
 */
package com.share.models

import java.io.Serializable

open class BaseResponse(
    private val status: String? = null,
    var message: String? = null,
    val is_active: Boolean = true,
    val identifier: String = ""
) : Serializable {
    fun isSuccessful(): Boolean {
        // An exact, case-sensitive match: a null or any other status gives false.
        return status == "success"
    }
}
