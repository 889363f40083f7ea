/*
 * Checks strings against Android's email pattern; isEmail simply delegates to isValidEmail.
 */
package com.share.utils

import android.util.Patterns

object ValidationUtils {

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isEmail(email: String): Boolean = isValidEmail(email)
}
