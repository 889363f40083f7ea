/*
 * Lists the app's two languages, each with its locale code.
 */
package com.share.utils

enum class LanguageCode(val code: String) {
    AR("ar"),
    EN("en")
}
