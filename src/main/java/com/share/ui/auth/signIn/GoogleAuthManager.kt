package com.share.ui.auth.signIn

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * Google sign-in for one activity. The activity starts signIn() for a result and passes the
 * returned intent to getAccountData.
 */
class GoogleAuthManager(private val activity: Activity) : GoogleAuthManagerInterface {

    private val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(
        activity,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
    )

    override fun checkIfAccountSignedInBefore(): Boolean =
        GoogleSignIn.getLastSignedInAccount(activity) != null

    override fun signIn(): Intent = googleSignInClient.signInIntent

    /**
     * Throws ApiException when the result carries no signed-in account. A field the account does
     * not hold comes back empty.
     */
    override fun getAccountData(result: Intent, googleAccountInfo: GoogleAccountInfo): String {
        val account = GoogleSignIn.getSignedInAccountFromIntent(result).getResult(ApiException::class.java)!!
        val value = when (googleAccountInfo) {
            GoogleAccountInfo.ID -> account.id
            GoogleAccountInfo.NAME -> account.displayName
            GoogleAccountInfo.PROFILE_PICTURE -> account.photoUrl?.toString()
            GoogleAccountInfo.EMAIL -> account.email
            GoogleAccountInfo.AUTH_TOKEN -> account.serverAuthCode
            GoogleAccountInfo.ID_TOKEN -> account.idToken
        }
        return value ?: ""
    }

    override fun signOut() {
        googleSignInClient.signOut()
    }
}
