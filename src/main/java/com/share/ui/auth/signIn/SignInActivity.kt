/*
 * Runs the sign-in screen. Email or mobile plus password goes to SignInPresenter, while Google and
 * Facebook sign-ins collect a provider id and name and pass them to SocialSignInPresenter as a
 * SocialSignInBody. Both presenters report back through this activity's View callbacks: success
 * stores the token and user data and opens MainActivity, and errors show as snack bars.
 * initializeComponents must run first, since it creates the presenters, the Google manager and the
 * listeners that later callbacks rely on. Results from both the Facebook SDK and the Google picker
 * return through onActivityResult.
 */
package com.share.ui.auth.signIn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.karan.churi.PermissionManager.PermissionManager
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.SocialSignInBody
import com.share.models.user.UserResponse
import com.share.ui.auth.forgetPassword.ForgetPasswordStepOneActivity
import com.share.ui.auth.signUp.SignUpActivity
import com.share.ui.auth.vervication.VerifyMobileActivity
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_sign_in.*
import java.security.MessageDigest

class SignInActivity : ParentActivity(), SignInContract.View, SocialSignInContract.View {

    private lateinit var googleAuthManager: GoogleAuthManager
    private lateinit var mPresenter: SignInPresenter
    lateinit var socialSignInPresenter: SocialSignInPresenter
    /**
     * Collects Facebook login results, but it only sees them because onActivityResult forwards
     * every activity result to it.
     */
    var callbackManager: CallbackManager = CallbackManager.Factory.create()
    var facebook_id: String = ""
    var name: String = ""
    /**
     * Set asynchronously by the Firebase instance-id lookup in initializeComponents, so a sign-in
     * tapped before that lookup succeeds sends the initial value as the device token.
     */
    private var fcmToken: String = ""

    companion object {
        /**
         * Opens this screen from any AppCompatActivity, with no extras.
         */
        fun startActivity(appCompatActivity: AppCompatActivity) {
            appCompatActivity.startActivity(
                Intent(
                    appCompatActivity,
                    SignInActivity::class.java
                )
            )
        }
    }

    override fun initializeComponents() {

        val permissionManager = object : PermissionManager() {}
        permissionManager.checkAndRequestPermissions(this@SignInActivity)

        mPresenter = SignInPresenter(this@SignInActivity)
        socialSignInPresenter = SocialSignInPresenter(this@SignInActivity)
        // The lookup is asynchronous and only writes fcmToken on success; a failed lookup leaves
        // the token unchanged.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(OnSuccessListener { instanceIdResult ->
                fcmToken =
                    instanceIdResult.token
            })
        googleAuthManager = GoogleAuthManager(this)

        btnSignIn.setOnClickListener {
            Log.e("fcmToken", fcmToken)
            // Sends the platform string, the current token and the raw field text; showFieldError
            // handles the keys "password" and "mobile" if they come back.
            mPresenter.onSignInClick("android", fcmToken, etEmail.text.toString(), ePassword.text.toString())
        }
        tvCreateNew.setOnClickListener {
            SignUpActivity.startActivity(this)
        }
        tvForgetPassword.setOnClickListener {
            ForgetPasswordStepOneActivity.startActivity(this)
        }
        imvGoogle.setOnClickListener {
            // Request code 2000 is the value that onActivityResult matches to read the Google
            // account.
            startActivityForResult(googleAuthManager.signIn(), 2000)
        }
        login_facebook.setOnClickListener {
            // The callback is registered on each tap; the SDK delivers its result through
            // callbackManager, which onActivityResult feeds.
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult?> {
                override fun onSuccess(loginResult: LoginResult?) {
                    Log.e("GGGGGGgg", loginResult.toString())
                    val accessToken = AccessToken.getCurrentAccessToken()
                    val isLoggedIn = accessToken != null && !accessToken.isExpired
                    // Asks the Graph API for the current user; the response lambda stores the id
                    // and name and starts the social sign-in with provider "facebook".
                    val request = GraphRequest.newMeRequest(
                        accessToken
                    ) { `object`, response ->
                        facebook_id = `object`.getString("id")
                        name = `object`.getString("name")
                        socialSignInPresenter.onSignInClick(SocialSignInBody(name, "facebook", facebook_id))
                    }
                    // Limits the Graph response to the two fields the lambda reads.
                    val parameters = Bundle()
                    parameters.putString("fields", "id,name")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                }

                override fun onError(exception: FacebookException?) {
                    CommonUtil.showSnackBar(
                        mContext,
                        signInLayout,
                        getString(R.string.facebook_login_error),
                        R.color.colorBlack,
                        R.color.colorPrimary
                    )
                    Log.e("faceBook", "ff" + exception!!.message!!)
                }
            })
        }
        // The visible Facebook icon only forwards its tap, so both views share one login path.
        imvFacebook.setOnClickListener {
            login_facebook.performClick()
        }
        printHashKey(this)
    }

    // Logs the Base64 SHA hash of each signature of this app
    fun printHashKey(pContext: Context) {
        val info: PackageInfo = pContext.getPackageManager()
            .getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES)
        for (signature in info.signatures) {
            // A fresh digest for each signature, so each hash covers only that signature's bytes.
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            // Base64.DEFAULT appends a line break to the encoded text.
            val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT))
            Log.e("KASHKEY", "printHashKey() Hash Key: $hashKey")
        }
    }

    override fun showFieldError(field: String) {
        when (field) {
            "password" -> CommonUtil.showSnackBar(
                mContext,
                signInLayout,
                getString(R.string.please_enter_password),
                R.color.colorBlack,
                R.color.colorPrimary
            )
            "mobile" -> CommonUtil.showSnackBar(
                mContext,
                signInLayout,
                getString(R.string.enter_email_or_mobile),
                R.color.colorBlack,
                R.color.colorPrimary
            )
        }
    }

    override fun onResponseSuccess(data: UserResponse) {
        // Stored with the prefix already added: an access_token of abc is saved as "Bearer abc".
        mSharedPrefManager.setAuthToken("Bearer " + data.data.token.access_token)
        mSharedPrefManager.setLoginStatus(true)
        mSharedPrefManager.setUserData(data.data)
        mSharedPrefManager.putValue("followers", data.data.follower_count)
        mSharedPrefManager.putValue("following", data.data.following_count)
        MainActivity.startActivity(this, "")
        // Finishes this activity and those below it in the task, so Back does not return to
        // sign-in after login.
        finishAffinity()
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int = R.layout.activity_sign_in

    override fun onResponseError(errorBody: String) {
        // Shows the message as a snack bar unless the body parses to a BaseResponse whose
        // is_active is exactly false. An empty body (Gson returns null), malformed JSON
        // (JsonParseException), or an is_active that is true or missing all take the snack-bar
        // branch.
        if (try { Gson().fromJson(errorBody, BaseResponse::class.java)?.is_active != false } catch (e: JsonParseException) { true }) {
            CommonUtil.showSnackBar(
                mContext,
                signInLayout,
                CommonUtil.errorMessage(errorBody),
                R.color.colorBlack,
                R.color.colorPrimary
            )
        } else {
            CommonUtil.makeToast(this, CommonUtil.errorMessage(errorBody))
            // An inactive account goes to mobile verification with the typed identifier, and this
            // screen closes.
            VerifyMobileActivity.startActivity(this, "signIn", etEmail.text.toString())
            this.finish()
        }
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        rel.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE blocks every touch on the window until hideProgress clears it, so
        // each showProgress needs a matching hideProgress.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded for every result, so the Facebook SDK can complete its login and invoke the
        // registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        data?.let {
            // Only a successful result for code 2000 is handled, and cancellations and other codes
            // pass without action. The name and id are asserted non-null and sent with provider
            // "google".
            if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
                val name = googleAuthManager.getAccountData(data, GoogleAccountInfo.NAME)!!
                val id = googleAuthManager.getAccountData(data, GoogleAccountInfo.ID)!!
                socialSignInPresenter.onSignInClick(SocialSignInBody(name, "google", id))
            }
        }
    }
}
