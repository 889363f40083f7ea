/*
 * Shows the signed-in user's settings and loads the profile from the server when the screen opens
 * and on pull-to-refresh. The profile fills the name, phone, mail and full-name rows. The user can
 * toggle privacy, log out or open the edit screens. SettingsPresenter makes the network calls and
 * reports back through the SettingsContract.View callbacks below. The privacy field holds the
 * value the next switch tap will send, the opposite of the last known setting. While a request
 * runs, the whole window ignores touches.
 */
package com.share.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.user.UserResponse
import com.share.ui.editProfile.EditProfileActivity
import com.share.ui.splash.SplashActivity
import com.share.ui.termsAndConditions.TermsAndConditionsActivity
import com.share.ui.updatePassword.UpdatePasswordActivity
import com.share.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : ParentActivity(), SettingsContract.View {

    private lateinit var mPresenter: SettingsPresenter
    // Filled in the background by the Firebase instance-id lookup; until that succeeds, logout
    // sends an empty device token.
    private var fcmToken = ""
    // Starts as "public" and stays so while the cached user and fetched profiles carry no
    // user_settings.
    var privacy = "public"



    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            appCompatActivity.startActivity(Intent(appCompatActivity, SettingsActivity::class.java))
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_settings
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun initializeComponents() {
        mPresenter = SettingsPresenter(this)
        // The first profile fetch uses the cached auth token and user id; its result arrives in
        // onResponseSuccess.
        mPresenter.getProfile(mSharedPrefManager.authToken!!,mSharedPrefManager.userData.id)

        this.window.apply {
            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.statusBarColor = ContextCompat.getColor(this@SettingsActivity, R.color.status_bar)
        }

        setToolbarTitle(getString(R.string.settings))

        aboutSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))
        aboutSwipe.setOnRefreshListener {
            mPresenter.getProfile(mSharedPrefManager.authToken!!,mSharedPrefManager.userData.id)
        }
        // Only success is handled, so a failed lookup leaves fcmToken empty.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                fcmToken = instanceIdResult.token
            })

        // the switch sends the opposite of the stored privacy setting
        if(mSharedPrefManager.userData.user_settings != null){

            privacy = if(mSharedPrefManager.userData.user_settings?.privacy == "public"){
                "private"
            }else{
                "public"
            }
        }




        switchAvailable.setOnClickListener {

            // The switch's checked state is not read; the request sends the precomputed privacy
            // value, and the server reply then sets the switch.
            mPresenter.updatePrivacy(mSharedPrefManager.authToken!!,"PUT",privacy)
        }


        tvLogOut.setOnClickListener {
            mPresenter.logOut(
                mSharedPrefManager.authToken!!,
                "android",
                fcmToken
            )
        }

        // If the package lookup throws NameNotFoundException, the stack trace is printed and
        // tvVersion keeps its layout text.
        try {
            val pInfo = mContext.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            tvVersion.text = String.format(getString(R.string.version), version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        tvTerms.setOnClickListener {
            TermsAndConditionsActivity.startActivity(this)
        }

        tvPassword.setOnClickListener {
            UpdatePasswordActivity.startActivity(this)
        }
        tvPassword1.setOnClickListener {
            UpdatePasswordActivity.startActivity(this)
        }

        tvName.setOnClickListener {
            EditProfileActivity.startActivity(this,"userName")
            // finish() takes this screen off the back stack, so opening settings again runs
            // initializeComponents and refetches the profile.
            finish()
        }

        tvName1.setOnClickListener {
            EditProfileActivity.startActivity(this,"userName")
            finish()
        }

        tvFullName.setOnClickListener {
            EditProfileActivity.startActivity(this,"fullname")
            finish()
        }

        tvFullName1.setOnClickListener {
            EditProfileActivity.startActivity(this,"fullname")
            finish()
        }

        tvMail.setOnClickListener {
            EditProfileActivity.startActivity(this,"email")
            finish()
        }

        tvMail1.setOnClickListener {
            EditProfileActivity.startActivity(this,"email")
            finish()
        }

        tvPhone.setOnClickListener {
            EditProfileActivity.startActivity(this,"mobile")
            finish()
        }

        tvPhone1.setOnClickListener {
            EditProfileActivity.startActivity(this,"mobile")
            finish()
        }






    }

    override fun onLogoutSuccess(response: BaseResponse) {
        // The local session is cleared before the splash starts, and finishAffinity closes this
        // activity and those below it with the same affinity.
        mSharedPrefManager.logout()
        SplashActivity.startActivity(this)
        finishAffinity()
        CommonUtil.makeToast(this, response.message!!)
    }

    override fun onUpdatePrivacySuccess(response: UserResponse) {


        // The cached user is replaced with the server's copy, so the next initializeComponents
        // computes privacy from the new setting.
        mSharedPrefManager.userData = response.data
        privacy = if(response.data.user_settings?.privacy == "public"){
            "private"
        }else{
            "public"
        }
            // For example, a reply with privacy "private" checks the switch and leaves privacy as
            // "public" for the next tap.
            if (response.data.user_settings != null) {
                switchAvailable.isChecked =
                    response.data.user_settings?.privacy == "private"
            }


        CommonUtil.showSnackBar(mContext, settingsParent, response.message, R.color.colorBlack,R.color.colorPrimary)

    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        // Clearing FLAG_NOT_TOUCHABLE undoes showProgress; without it the window would stay
        // unresponsive.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

    }

    override fun showProgress() {
        rel.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun onResponseSuccess(data: UserResponse) {
        // Each outcome stops the refresh spinner, whether the swipe or initializeComponents
        // started the load.
        aboutSwipe.isRefreshing = false
        if (data.data.user_settings != null) {
            switchAvailable.isChecked = data.data.user_settings?.privacy == "private"
            // The next tap sends the opposite of the fetched setting.
            privacy = if(data.data.user_settings?.privacy == "public"){
                "private"
            }else{
                "public"
            }
        }
        tvName.text = data.data.username
        tvPhone.text = data.data.mobile
        tvMail.text = data.data.email
        tvFullName.text = data.data.fullname
    }

    override fun onResponseError(errorBody: String) {
        aboutSwipe.isRefreshing = false
        // CommonUtil.errorMessage turns the raw error body into the snackbar text.
        CommonUtil.showSnackBar(mContext,
            settingsParent,
            CommonUtil.errorMessage(errorBody)
            , R.color.colorBlack,R.color.colorPrimary)
    }


    override fun onResponseFailure(t: Throwable) {
        aboutSwipe.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }


    override fun hideInputType(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }
}
