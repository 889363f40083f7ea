/*
 * Edits one profile field at a time (mobile, username, email or full name), chosen by the "from"
 * extra that startActivity attaches. initializeComponents shows only the matching input, pre-fills
 * it from the stored user data and wires the button to a per-field check that hands the auth token
 * and new value to EditProfilePresenter. Results come back through the contract callbacks:
 * onResponseSuccess stores the returned user and goes to MainActivity. A mobile change takes two
 * rounds, with onChangeSuccess switching the screen to a code entry and onVerifySuccess closing
 * it. showProgress and hideProgress block and restore touches around each request.
 */
package com.share.ui.editProfile

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.user.UserResponse
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil.Companion.errorMessage
import com.share.utils.CommonUtil.Companion.handleException
import com.share.utils.CommonUtil.Companion.makeToast
import com.share.utils.CommonUtil.Companion.showSnackBar
import com.share.utils.ValidationUtils
import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : ParentActivity(), EditProfileContract.View {


    // Which field is being edited. It is set once in initializeComponents and read again on every
    // button tap; a value other than the four handled strings leaves the layout as inflated and
    // makes the button do nothing.
    private var from: String = ""
    private lateinit var mPresenter: EditProfilePresenter

    companion object {
        /**
         * The extra key "from" must match the one read in initializeComponents, or that read
         * fails.
         */
        fun startActivity(appCompatActivity: AppCompatActivity, from: String) {
            appCompatActivity.startActivity(
                Intent(
                    appCompatActivity,
                    EditProfileActivity::class.java
                ).putExtra("from", from)
            )
        }
    }

    override fun initializeComponents() {
        // The presenter is given this activity as its view, so every result callback below lands
        // here.
        mPresenter = EditProfilePresenter(this)
        // Status bar colour only takes effect while the window draws the system bar backgrounds,
        // hence the flag before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar)
        // Precondition: the activity must be started with a "from" extra; if it is missing, the !!
        // throws during setup.
        from = intent?.extras?.getString("from")!!
        // Each branch sets the visibility of all five inputs, so exactly one is shown, pre-filled
        // with the current stored value.
        when (from) {
            "mobile" -> {
                setToolbarTitle(getString(R.string.mobile_number))
                tvTitle.text = getString(R.string.you_can_change_mobile)
                etPhone.setText(mSharedPrefManager.userData?.mobile)
                etPhone.visibility = View.VISIBLE
                etCode.visibility = View.GONE
                etEmail.visibility = View.GONE
                etName.visibility = View.GONE
                etNickName.visibility = View.GONE
                btnContinue.text = getString(R.string.continuee)
            }
            "userName" -> {
                setToolbarTitle(getString(R.string.user_name))
                tvTitle.text = getString(R.string.you_can_change_username)
                etPhone.visibility = View.GONE
                etCode.visibility = View.GONE
                etEmail.visibility = View.GONE
                etName.setText(mSharedPrefManager.userData?.username)
                etName.visibility = View.VISIBLE
                etNickName.visibility = View.GONE
                btnContinue.text = getString(R.string.save_changes)
            }
            "email" -> {
                setToolbarTitle(getString(R.string.email))
                tvTitle.text = getString(R.string.set_change_email)
                etPhone.visibility = View.GONE
                etCode.visibility = View.GONE
                etEmail.setText(mSharedPrefManager.userData?.email)
                etEmail.visibility = View.VISIBLE
                etName.visibility = View.GONE
                etNickName.visibility = View.GONE
                btnContinue.text = getString(R.string.save_changes)
            }
            "fullname" -> {
                setToolbarTitle(getString(R.string.full_name))
                tvTitle.text = getString(R.string.you_can_change_username)
                etPhone.visibility = View.GONE
                etCode.visibility = View.GONE
                etEmail.visibility = View.GONE
                etName.visibility = View.GONE
                // Full name is edited in etNickName, while username uses etName; the click
                // handlers read the same pairing.
                etNickName.setText(mSharedPrefManager.userData?.fullname)
                etNickName.visibility = View.VISIBLE
                btnContinue.text = getString(R.string.save_changes)
            }
        }

        btnContinue.setOnClickListener {
            when (from) {
                "mobile" -> {
                    // An unchanged number closes the screen without a request; the comparison is
                    // an exact string match.
                    if (etPhone.text.toString() == mSharedPrefManager.userData?.mobile)
                        finish()
                    else
                        changeMobile()
                }
                "userName" -> {
                    changeName()
                }
                "email" -> {
                    changeEmail()
                }

                "fullname" -> {
                    changeFullName()
                }
            }

        }
    }

    private fun changeEmail() {
        val email = etEmail.text.toString()
        if (email == mSharedPrefManager.userData?.email)
            finish()
        else if (email.isNotEmpty() && ValidationUtils.isEmail(email)) {
            // updateProfile takes token, username, full name, email in that order; only the
            // changed field is non-null, as in changeName and changeFullName.
            mPresenter.updateProfile(mSharedPrefManager.authToken!!, null, null, email)
        } else
            showSnackBar(
                mContext,
                editProfileParent, getString(R.string.please_enter_valid_email),
                R.color.colorBlack,
                R.color.colorPrimary
            )
    }

    private fun changeFullName() {
        val fullName = etNickName.text.toString()
        if (fullName == mSharedPrefManager.userData?.fullname)
            finish()
        else if (fullName.isNotEmpty() && fullName.length >= 3) {
            mPresenter.updateProfile(mSharedPrefManager.authToken!!, null, fullName, null)
        } else
            showSnackBar(
                mContext,
                editProfileParent, getString(R.string.the_name_is_too_short),
                R.color.colorBlack,
                R.color.colorPrimary
            )
    }

    private fun changeName() {
        // All spaces are removed, not just the ends, so "jo hn " becomes "john" both for the
        // unchanged check and for the value sent.
        val userName = etName.text.toString().replace(" ", "").trim()
        if (userName == mSharedPrefManager.userData?.username)
            finish()
        else if (userName.isNotEmpty() && userName.length >= 3) {
            mPresenter.updateProfile(mSharedPrefManager.authToken!!, userName, null, null)
        } else
            showSnackBar(
                mContext,
                editProfileParent, getString(R.string.the_name_is_too_short),
                R.color.colorBlack,
                R.color.colorPrimary
            )
    }

    private fun changeMobile() {
        // A number is sent only when it is non-empty and at most 11 characters long; 12 characters
        // shows the invalid-mobile message.
        if (etPhone.text.toString().isEmpty())
            showSnackBar(
                mContext,
                editProfileParent, getString(R.string.enter_mobile_to_send_code),
                R.color.colorBlack,
                R.color.colorPrimary
            )
        else if (etPhone.text.toString().length > 11)
            showSnackBar(
                mContext,
                editProfileParent, getString(R.string.please_enter_valid_mobile),
                R.color.colorBlack,
                R.color.colorPrimary
            )
        else
            mPresenter.changeMobile(
                mSharedPrefManager.authToken!!,
                etPhone.text.toString()
            )
    }

    // Second step of a mobile change: the screen switches to the activation code field while
    // "from" stays "mobile".
    override fun onChangeSuccess(response: BaseResponse) {
        setToolbarTitle(getString(R.string.mobile_number))
        tvTitle.text = getString(R.string.enter_activation_code)
        etPhone.visibility = View.GONE
        etCode.visibility = View.VISIBLE
        etEmail.visibility = View.GONE
        etName.visibility = View.GONE
        etNickName.visibility = View.GONE
        btnContinue.text = getString(R.string.save_changes)
        showSnackBar(
            mContext,
            editProfileParent, response.message!!,
            R.color.colorBlack,
            R.color.colorPrimary
        )
        // setOnClickListener replaces the listener from initializeComponents, so later taps verify
        // the code instead of sending the number again.
        btnContinue.setOnClickListener {
            if (etCode.text.toString().isEmpty()) {
                showSnackBar(
                    mContext,
                    editProfileParent, getString(R.string.enter_activation_code),
                    R.color.colorBlack,
                    R.color.colorPrimary
                )
            } else mPresenter.verifyMobile(
                mSharedPrefManager.authToken!!,
                etCode.text.toString()
            )
        }
    }

    override fun onVerifySuccess(response: BaseResponse) {
        // message is asserted non-null here as in onChangeSuccess, so a response without one
        // throws.
        makeToast(this, response.message!!)
        finish()
    }

    override fun onResponseSuccess(data: UserResponse) {
        // The returned user replaces the stored one, so the next time this screen opens it
        // pre-fills the new values.
        mSharedPrefManager.userData = data.data
        makeToast(this, data.message)
        // MainActivity is started with "edit" before this activity finishes.
        MainActivity.startActivity(this, "edit")
        finish()
    }

    override fun onResponseError(errorBody: String) {
        showSnackBar(
            mContext,
            editProfileParent,
            errorMessage(errorBody),
            R.color.colorBlack,
            R.color.colorPrimary
        )
    }

    override fun onResponseFailure(t: Throwable) {
        handleException(mContext, t)
    }

    override fun showProgress() {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches while a request runs, so the button
        // cannot be tapped twice; hideProgress must clear it or the screen stays unresponsive.
        rel.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


    // The synthetic views used above (etPhone, btnContinue, rel, editProfileParent and the rest)
    // come from this layout.
    override fun getLayoutResource(): Int {
        return R.layout.activity_edit_profile
    }


    // These overrides return fixed settings: not full screen, back enabled, toolbar shown, input
    // type not hidden.
    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

}
