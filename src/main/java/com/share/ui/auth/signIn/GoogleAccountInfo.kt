/*
 * Selects which account field getAccountData returns from a sign-in result.
 */
package com.share.ui.auth.signIn

enum class GoogleAccountInfo {
    ID,
    NAME,
    PROFILE_PICTURE,
    EMAIL,
    AUTH_TOKEN,
    ID_TOKEN
}
