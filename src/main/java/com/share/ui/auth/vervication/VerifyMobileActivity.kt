/*
 * Verifies a mobile number with a code sent by SMS, using the "flag" and "mobile" extras passed
 * through startActivity. When the flag is "signIn", a code is requested as soon as the screen
 * opens. A 60-second countdown lowers the number shown in tvTimer once per tick, then reveals the
 * resend layout. Resending restarts that countdown. A successful verification opens SignInActivity
 * and finishes the task's activities, while the progress overlay blocks touches during requests.
 */
package com.share.ui.auth.vervication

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
import kotlinx.android.synthetic.main.activity_verify_mobile.*

class VerifyMobileActivity : ParentActivity(), VerifyMobileContract.View {
    lateinit var mPresenter: VerifyMobilePresenter
    private var flag = ""
    var mobile = ""
    private var timer: CountDownTimer? = null

    override fun initializeComponents() {
        mPresenter = VerifyMobilePresenter(this)
        // Both extras are required; a missing one throws, so the screen must be opened through the
        // companion startActivity.
        flag = intent?.extras?.getString("flag")!!
        mobile = intent?.extras?.getString("mobile")!!
        if (flag == "signIn") {
            mPresenter.onResendClick(mobile)
        }
        // The countdown parses the current tvTimer text as an integer and subtracts one on each
        // tick, so that text must stay numeric. onFinish resets it to "59" so the next run starts
        // from there.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvTimer.text = (tvTimer.text.toString().toInt() - 1).toString()
            }

            override fun onFinish() {
                sendAgainLayout.visibility = View.VISIBLE
                tvTimer.visibility = View.GONE
                tvTimer.text = "59"
            }
        }.start()

        // Resend requests a new code, hides the resend layout, and starts a fresh countdown. The
        // new timer is stored in the same field so that onDestroy cancels it.
        tvSendAgain.setOnClickListener {
            mPresenter.onResendClick(mobile)
            sendAgainLayout.visibility = View.GONE
            tvTimer.visibility = View.VISIBLE
            timer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tvTimer.text = (tvTimer.text.toString().toInt() - 1).toString()
                }

                override fun onFinish() {
                    sendAgainLayout.visibility = View.VISIBLE
                    tvTimer.visibility = View.GONE
                    tvTimer.text = "59"
                }
            }.start()
        }

        btnSendCode.setOnClickListener {
            mPresenter.onVerifyClick(mobile, etCode.text.toString())
        }
    }

    // Only the "code" key produces a message; any other key is ignored.
    override fun showFieldError(field: String) {
        when (field) {
            "code" -> CommonUtil.showSnackBar(getMContext(), verifyMobileRoot, getString(R.string.please_enter_code), R.color.colorBlack, R.color.colorPrimary)
        }
    }

    override fun onResendSuccess(response: BaseResponse) {
        CommonUtil.showSnackBar(getMContext(), verifyMobileRoot, response.message!!, R.color.colorBlack, R.color.colorPrimary)
        sendAgainLayout.visibility = View.GONE
    }

    // finishAffinity clears the back stack, so Back cannot return to this screen after
    // verification.
    override fun onResponseSuccess(data: BaseResponse) {
        SignInActivity.startActivity(this)
        finishAffinity()
    }

    override fun onResponseError(errorBody: String) {
        CommonUtil.showSnackBar(getMContext(), verifyMobileRoot, CommonUtil.errorMessage(errorBody), R.color.colorBlack, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(getMContext(), t)
    }

    // FLAG_NOT_TOUCHABLE stops all input while a request runs; hideProgress must clear it, or the
    // window stays unresponsive.
    override fun showProgress() {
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

    // Cancelling the timer stops ticks from writing to views after destruction. The presenter is
    // then told to drop its view reference.
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        mPresenter.onDestroy()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_verify_mobile
    }

    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity, flag: String, mobile: String) {
            appCompatActivity.startActivity(Intent(appCompatActivity, VerifyMobileActivity::class.java).putExtra("flag", flag).putExtra("mobile", mobile))
        }
    }

    override fun hideInputType(): Boolean {
        return false
    }
}
