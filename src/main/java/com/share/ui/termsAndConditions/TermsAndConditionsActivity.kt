/*
 * Shows the terms-and-conditions text, fetched through AboutAppPresenter, which answers through
 * the AboutAppContract.View methods below. The request is sent once at setup and again on each
 * pull-to-refresh. Every response callback stops the refresh spinner. showProgress and
 * hideProgress toggle a loading overlay and block touches in the window between them.
 */
package com.share.ui.termsAndConditions

import android.content.Intent
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.aboutApp.AboutAppResponse
import com.share.ui.aboutApp.AboutAppContract
import com.share.ui.aboutApp.AboutAppPresenter
import com.share.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_terms_and_conditions.*

class TermsAndConditionsActivity : ParentActivity(), AboutAppContract.View {


    // Given this activity as its view, so every result comes back through onResponseSuccess,
    // onResponseError or onResponseFailure.
    private lateinit var mPresenter: AboutAppPresenter

    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            val intent = Intent(appCompatActivity, TermsAndConditionsActivity::class.java)
            appCompatActivity.startActivity(intent)
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_terms_and_conditions

    override fun hideInputType(): Boolean = false

    override fun isEnableToolbar(): Boolean = true

    override fun isEnableBack(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun isRecycle(): Boolean = false

    override fun initializeComponents() {
        mPresenter = AboutAppPresenter(this@TermsAndConditionsActivity)
        // The terms request starts before the rest of the screen is set up; its answer arrives
        // later through the view callbacks.
        mPresenter.terms()
        val title = getString(R.string.terms_and_condtions)
        setToolbarTitle(title)

        aboutSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))
        // Each pull repeats the same request; the spinner stays visible until one of the three
        // response callbacks sets isRefreshing to false.
        aboutSwipe.setOnRefreshListener {

            mPresenter.terms()

        }

        // Lets the TextView scroll long terms text itself.
        tvAboutAppBody.setMovementMethod(ScrollingMovementMethod())

        window.apply {
            // statusBarColor only takes effect when the window draws the system bar backgrounds,
            // so this flag is added first.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@TermsAndConditionsActivity, R.color.status_bar)
        }
    }

    override fun onResponseSuccess(data: AboutAppResponse) {
        aboutSwipe.isRefreshing = false
        // Only the conditions_terms field of the shared about-app response is shown here.
        tvAboutAppBody.text = data.data.conditions_terms
    }

    override fun onResponseError(errorBody: String) {
        aboutSwipe.isRefreshing = false
        // errorBody is converted by CommonUtil.errorMessage into the snackbar text.
        CommonUtil.showSnackBar(mContext, termsParent, CommonUtil.errorMessage(errorBody), R.color.colorBlack, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        aboutSwipe.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        rel.visibility = View.VISIBLE
        // Touches stay blocked until hideProgress clears this flag; if it is never cleared, the
        // screen stays unresponsive.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
