/*
 * signIn supplies an Intent, and getAccountData reads each GoogleAccountInfo field from its
 * result.
 */
package com.share.ui.auth.signIn

import android.content.Intent

interface GoogleAuthManagerInterface {

    fun checkIfAccountSignedInBefore(): Boolean

    fun signIn(): Intent

    fun getAccountData(result: Intent, googleAccountInfo: GoogleAccountInfo): String

    fun signOut()
}
