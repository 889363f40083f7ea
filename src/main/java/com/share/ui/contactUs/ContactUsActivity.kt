/*
 * Contact form screen that collects a title and a message and sends them through
 * ContactUsPresenter with the stored auth token. The presenter answers through the View methods.
 * An empty field brings showFieldError, and showProgress and hideProgress wrap the request.
 * Success shows a toast and finishes the screen, an HTTP error shows a snackbar with the parsed
 * error body, and a failure goes to CommonUtil.handleException. onDestroy detaches the view from
 * the presenter before the activity is torn down.
 */
package com.share.ui.contactUs

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.utils.CommonUtil

class ContactUsActivity : ParentActivity(), ContactUsContract.View {


    /**
     * Assigned in initializeComponents; the click listener and onDestroy both rely on that having
     * run first.
     */
    lateinit var mPresenter: ContactUsPresenter

    override fun initializeComponents() {
        setToolbarTitle(getString(R.string.contact_us))

        // The statusBarColor set below only takes effect when the window draws system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar)

        mPresenter = ContactUsPresenter(this)

        findViewById<AppCompatButton>(R.id.btnSend).setOnClickListener {
            // Texts are passed exactly as typed; the empty-field check happens in the presenter.
            mPresenter.onContactUsClick(mSharedPrefManager.authToken!!,
                    findViewById<AppCompatEditText>(R.id.etTitle).text.toString(),
                    findViewById<AppCompatEditText>(R.id.etContent).text.toString())
        }
    }

    override fun showFieldError(field: String) {
        // Keys match the strings ContactUsPresenter passes; any other value shows nothing.
        when (field) {
            "title" -> {
                CommonUtil.showSnackBar(mContext, findViewById<ConstraintLayout>(R.id.contactUsParent), getString(R.string.title) + " " + getString(R.string.requierd), R.color.colorAccent, R.color.colorPrimary)
            }
            "content" -> {
                CommonUtil.showSnackBar(mContext, findViewById<ConstraintLayout>(R.id.contactUsParent), getString(R.string.message4) + " " + getString(R.string.requierd), R.color.colorAccent, R.color.colorPrimary)
            }

        }
    }
    override fun onResponseSuccess(data: BaseResponse) {

        CommonUtil.makeToast(this,data.message.toString())
        finish()
    }

    override fun onResponseError(errorBody: String) {
        CommonUtil.showSnackBar(mContext, findViewById<ConstraintLayout>(R.id.contactUsParent), CommonUtil.errorMessage(errorBody), R.color.colorAccent, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        findViewById<RelativeLayout>(R.id.rel).visibility = View.VISIBLE
        // Blocks touches on the whole window while the request runs, so the form cannot be sent
        // twice; hideProgress must clear the flag or the screen stays unresponsive.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideProgress() {
        findViewById<RelativeLayout>(R.id.rel).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


    override fun getLayoutResource() = R.layout.activity_contact_us

    override fun isEnableBack() = true

    override fun isEnableToolbar() = true

    override fun isRecycle() = false

    override fun isFullScreen() = false

    override fun hideInputType() = false

    override fun onDestroy() {
        // The presenter is detached first, so late network callbacks find a null view instead of a
        // destroyed activity.
        mPresenter.onDestroy()
        super.onDestroy()
    }

    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            appCompatActivity.startActivity(Intent(appCompatActivity, ContactUsActivity::class.java))
        }
    }
}
