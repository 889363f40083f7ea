/*
 * Shows the about text. initializeComponents creates the presenter and asks for the text at once,
 * and pull-to-refresh asks for it again through the same call. Each of the three response
 * callbacks stops the refresh spinner, so it never stays spinning after a reply or a failure.
 * While progress shows, the window ignores every touch.
 */
package com.share.ui.aboutApp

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
import com.share.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_about_app.*

class AboutAppActivity : ParentActivity(), AboutAppContract.View {

    private lateinit var mPresenter: AboutAppPresenter

    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            appCompatActivity.startActivity(Intent(appCompatActivity, AboutAppActivity::class.java))
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_about_app

    override fun hideInputType(): Boolean = false

    override fun isEnableToolbar(): Boolean = true

    override fun isEnableBack(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun isRecycle(): Boolean = false

    override fun initializeComponents() {
        mPresenter = AboutAppPresenter(this@AboutAppActivity)
        // This loads the text once when the screen opens; the swipe listener below reloads it with
        // the same presenter call.
        mPresenter.aboutApp()
        setToolbarTitle(getString(R.string.about_app))

        aboutSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))
        aboutSwipe.setOnRefreshListener {
            mPresenter.aboutApp()
        }

        // Lets the body scroll inside its own view, so a long about text stays readable without a
        // scroll container.
        tvAboutAppBody.setMovementMethod(ScrollingMovementMethod())

        window.apply {
            // The status bar colour only takes effect once this flag is added, so the flag must
            // come before the colour.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@AboutAppActivity, R.color.status_bar)
        }
    }

    override fun onResponseSuccess(data: AboutAppResponse) {
        aboutSwipe.isRefreshing = false
        // Only the about field is read; on this endpoint the terms field is null. A null about
        // shows empty text.
        tvAboutAppBody.text = data.data.about
    }

    override fun onResponseError(errorBody: String) {
        aboutSwipe.isRefreshing = false
        CommonUtil.showSnackBar(mContext, aboutParent, CommonUtil.errorMessage(errorBody), R.color.colorBlack, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        aboutSwipe.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        rel.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE blocks all touches until hideProgress clears it, so every
        // showProgress must be followed by hideProgress.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
