/*
 * Shows the app's social links, fetched through FollowUsPresenter when the screen starts and again
 * on each pull-to-refresh. The presenter calls showProgress while the request runs and
 * hideProgress before it hands over the reply. Success rebuilds linksLayout with one tappable row
 * per non-empty link. An HTTP error shows a snackbar, and a failure with no reply shows a toast
 * through CommonUtil. Every reply path also stops the refresh spinner.
 */
package com.share.ui.followUs

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.followUs.FollowUsResponse
import com.share.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_follow_us.*

class FollowUsActivity : ParentActivity(), FollowUsContract.View {

    private lateinit var mPresenter: FollowUsPresenter

    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            appCompatActivity.startActivity(Intent(appCompatActivity, FollowUsActivity::class.java))
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_follow_us

    override fun hideInputType(): Boolean = false

    override fun isEnableToolbar(): Boolean = true

    override fun isEnableBack(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun isRecycle(): Boolean = false

    override fun initializeComponents() {
        mPresenter = FollowUsPresenter(this@FollowUsActivity)
        // The first load starts before the toolbar and the refresh colors are set; enqueue is
        // asynchronous, so the reply only comes back after this method has returned.
        mPresenter.followUs()
        setToolbarTitle(getString(R.string.follow_us))

        followSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))
        // A pull runs the same request again. The spinner keeps turning until onResponseSuccess,
        // onResponseError or onResponseFailure sets isRefreshing to false.
        followSwipe.setOnRefreshListener {
            mPresenter.followUs()
        }

        window.apply {
            // statusBarColor only takes effect while the window draws the system bar backgrounds,
            // so this flag is added first.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@FollowUsActivity, R.color.status_bar)
        }
    }

    /**
     * One row per link the app has; a tap opens the link in whatever app handles it.
     */
    override fun onResponseSuccess(data: FollowUsResponse) {
        followSwipe.isRefreshing = false
        // Clearing the rows first keeps a refresh from adding a second copy of every row.
        linksLayout.removeAllViews()
        // The order is fixed: facebook, twitter, instagram, snapchat, youtube, whatsapp. If only
        // twitter and whatsapp are set, the screen gets two rows, twitter above whatsapp.
        val links = data.data.run { listOf(facebook, twitter, instagram, snapchat, youtube, whatsapp) }
        for (link in links) {
            if (link.isNullOrEmpty()) continue
            val row = TextView(this)
            row.text = link
            // setPadding takes pixels, not dp, so the padding looks different on screens of
            // different density.
            row.setPadding(32, 32, 32, 32)
            // ACTION_VIEW lets Android choose an app for the link's URI. The link text is parsed
            // exactly as the server sent it.
            row.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
            linksLayout.addView(row)
        }
    }

    override fun onResponseError(errorBody: String) {
        followSwipe.isRefreshing = false
        // errorMessage shows the message field of a body shaped like BaseResponse. For any other
        // body, it shows a general text.
        CommonUtil.showSnackBar(mContext, followUsParent, CommonUtil.errorMessage(errorBody), R.color.colorBlack, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        followSwipe.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        rel.visibility = View.VISIBLE
        // While a request is loading, the whole window ignores touches. hideProgress clears this
        // flag, and the presenter calls it on every outcome.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
