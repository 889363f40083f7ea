/*
 * Runs a two-stage password reset screen: the user first requests a code for a mobile number, then
 * enters that code and a new password. Clicks pass the raw field text to
 * ForgetPasswordStepOnePresenter, which calls back into this view. onForgetPasswordSuccess swaps
 * the mobile form for the code form and starts a sixty-second resend countdown, while
 * onResponseSuccess opens sign-in. While a request runs, showProgress and hideProgress block and
 * restore touches for the whole window, and onDestroy cancels the timer and releases the
 * presenter.
 */
package com.share.ui.auth.forgetPassword

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.ui.auth.signIn.SignInActivity
import com.share.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_forget_password_step_one.*

class ForgetPasswordStepOneActivity : ParentActivity(), ForgetPasswordStepOneContract.View {

    companion object {
        /**
         * Starts this screen with no extras, so it always opens at the mobile-number stage.
         */
        fun startActivity(appCompatActivity: AppCompatActivity) {
            val intent = Intent(appCompatActivity, ForgetPasswordStepOneActivity::class.java)
            appCompatActivity.startActivity(intent)

        }
    }

    // Assigned in initializeComponents, which has to run before onDestroy uses it.
    private lateinit var mPresenter: ForgetPasswordStepOnePresenter
    // Stays null until the first successful code request, and each success assigns a new timer.
    private var countDownTimer: CountDownTimer? = null

    override fun initializeComponents() {

        mPresenter = ForgetPasswordStepOnePresenter(this)

        btnSend.setOnClickListener {
            mPresenter.onForgetPasswordClick(etPhone.text.toString())
        }

        // A successful send hides the resend option until its countdown finishes; a failed one
        // leaves it shown.
        tvSendAgain.setOnClickListener {
            // Reads etPhone again; its text stays in place after mobileLayout is hidden, so the
            // code is resent to the same number.
            mPresenter.onForgetPasswordClick(etPhone.text.toString())
        }

        btnSendCode.setOnClickListener {
            // All four strings are passed unchecked; the presenter's checks come back through
            // showFieldError.
            mPresenter.onResetPasswordClick(
                etPhone.text.toString()
                , etCode.text.toString()
                , ePassword.text.toString()
                , etConfirmPassword.text.toString()
            )
        }


    }

    override fun showFieldError(field: String) {
        // The keys must match the strings the presenter sends, and an unknown key falls through
        // and shows nothing.
        when (field) {
            "mobile" -> {
                CommonUtil.showSnackBar(
                    getMContext(),
                    forgetPasswordRoot,
                    getString(R.string.please_enter_mobile_number),
                    R.color.colorBlack,
                    R.color.colorPrimary
                )
            }
            "code" -> {
                CommonUtil.showSnackBar(
                    getMContext(),
                    forgetPasswordRoot,
                    getString(R.string.please_enter_code),
                    R.color.colorBlack,
                    R.color.colorPrimary
                )
            }
            "shortPassword" -> {
                CommonUtil.showSnackBar(
                    getMContext(),
                    forgetPasswordRoot,
                    getString(R.string.password_is_too_short),
                    R.color.colorBlack,
                    R.color.colorPrimary
                )
            }
            "password" -> {
                CommonUtil.showSnackBar(
                    getMContext(),
                    forgetPasswordRoot,
                    getString(R.string.please_enter_password),
                    R.color.colorBlack,
                    R.color.colorPrimary
                )
            }
            "notMatch" -> {
                CommonUtil.showSnackBar(
                    getMContext(),
                    forgetPasswordRoot,
                    getString(R.string.passwords_not_match),
                    R.color.colorBlack,
                    R.color.colorPrimary
                )
            }
        }
    }

    override fun onForgetPasswordSuccess(response: BaseResponse) {
        // Hides the mobile form and shows the code form, with the countdown in place of the resend
        // option.
        mobileLayout.visibility = View.GONE
        codeLayout.visibility = View.VISIBLE
        sendAgainLayout.visibility = View.GONE
        tvTimer.visibility = View.VISIBLE
        // Counts the displayed seconds down, then offers to send the code again
        countDownTimer =
            object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Decrements the text already shown rather than using millisUntilFinished, so
                    // the text must parse as an integer, for example "60" becomes "59"; text that
                    // isn't a number would throw NumberFormatException.
                    tvTimer.text = (tvTimer.text.toString().toInt() - 1).toString()
                }

                override fun onFinish() {

                    sendAgainLayout.visibility = View.VISIBLE
                    tvTimer.visibility = View.GONE
                    // Resets the text for the next run, since onTick counts down from whatever it
                    // finds.
                    tvTimer.text = "60"
                }
            }
        countDownTimer?.start()
    }

    override fun onResponseSuccess(data: BaseResponse) {
        SignInActivity.startActivity(this)
        // finishAffinity also closes the activities below this one in the task, so Back does not
        // return to the reset flow.
        finishAffinity()
    }

    override fun onResponseError(errorBody: String) {
        // The error body is passed to CommonUtil.errorMessage, and the returned text is shown in
        // the snackbar.
        CommonUtil.showSnackBar(
            getMContext(),
            forgetPasswordRoot,
            CommonUtil.errorMessage(errorBody),
            R.color.colorBlack,
            R.color.colorPrimary
        )
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(getMContext(), t)
    }

    override fun showProgress() {
        rel.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches while the overlay shows;
        // hideProgress must clear it, or the screen stays unresponsive.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from reaching views after the activity is
        // destroyed.
        countDownTimer?.cancel()
        mPresenter.onDestroy()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_forget_password_step_one
    }

    // This and the overrides below answer false to each of ParentActivity's screen options.
    override fun isRecycle(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }
}
