/*
 * Shows another user's profile, chosen by the integer id in the launch intent, and reloads it on
 * pull-to-refresh. initializeComponents reads the id and asks ViewProfilePresenter for the profile
 * with the saved auth token. The presenter calls showProgress first. While the screen is alive, it
 * then calls hideProgress followed by one of onResponseSuccess, onResponseError or
 * onResponseFailure. Each of those three stops the refresh spinner, so the first load and a swipe
 * end in the same state.
 */
package com.share.ui.viewProfile

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.user.UserResponse
import com.share.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_view_profile.*

class ViewProfileActivity : ParentActivity(), ViewProfileContract.View {

    override fun getLayoutResource(): Int = R.layout.activity_view_profile

    override fun isRecycle() = false

    override fun hideInputType() = false

    override fun isEnableToolbar() = false

    override fun isEnableBack() = false

    override fun isFullScreen() = false

    private lateinit var mPresenter: ViewProfilePresenter

    // Stays 0 until initializeComponents reads the extra, and the refresh listener reuses it so
    // each swipe fetches the same profile.
    private var userId: Int = 0

    override fun initializeComponents() {

        // Needs extras on the intent; the startActivity helper below puts the userId extra there.
        userId = intent.extras!!.getInt("userId")

        mPresenter = ViewProfilePresenter(this)

        // The saved token is asserted non-null, so this screen expects a signed-in user.
        mPresenter.getProfile(mSharedPrefManager.getAuthToken()!!, userId)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar)

        profileSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))

        profileSwipe.setOnRefreshListener {
            mPresenter.getProfile(mSharedPrefManager.getAuthToken()!!, userId)
        }

    }

    override fun onResponseSuccess(data: UserResponse) {
        profileSwipe.isRefreshing = false
        Glide.with(mContext)
            .load(data.data.profile_image)
            .into(this.imvUser)

        tvName.text = data.data.username

        // Without a city the address label keeps its layout text; with one it joins country name,
        // a dot and city name, so country X and city Y give "X.Y".
        if (data.data.city != null)
            tvAdress.text = data.data.city!!.country_name + "." + data.data.city!!.name

        // Both string resources are format patterns that take the count as their one argument.
        tvFollowers.text = String.format(getString(R.string.followres), data.data.follower_count)
        tvFollowing.text = String.format(getString(R.string.following), data.data.following_count)

    }

    override fun onResponseError(errorBody: String) {
        profileSwipe.isRefreshing = false;
        // The error body's message is shown, or a general one when the body has none.
        CommonUtil.showSnackBar(
            mContext, this.viewProfileParent, CommonUtil.errorMessage(errorBody),
            R.color.colorBlack, R.color.colorPrimary
        )
    }

    override fun onResponseFailure(t: Throwable) {
        profileSwipe.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        this.rel.visibility = View.VISIBLE
        // Blocks touches on the whole window while loading; hideProgress clears the flag, and the
        // presenter calls it before every result.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                .FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgress() {

        this.rel.visibility = View.GONE

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

    }

    // A reply arriving after this is dropped, so it never reaches the destroyed screen.
    override fun onDestroy() {
        mPresenter.onDestroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Opening the screen through this puts the userId extra that initializeComponents reads.
         */
        fun startActivity(appCompatActivity: AppCompatActivity, userId: Int) {
            appCompatActivity.startActivity(
                Intent(appCompatActivity, ViewProfileActivity::class.java)
                    .putExtra("userId", userId)
            )
        }
    }

}
