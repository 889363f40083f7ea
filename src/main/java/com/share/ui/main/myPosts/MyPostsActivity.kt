/*
 * Loads one user's posts through MyPostsPresenter and shows them in a two-column grid with
 * pull-to-refresh. initializeComponents creates the presenter, reads the user id from the
 * launching intent and sends the first request. The presenter then calls showProgress, and later
 * hideProgress followed by one of onResponseSuccess, onResponseError or onResponseFailure. Each of
 * those three results stops the refresh spinner. A successful result either fills the grid or
 * shows the empty layout.
 */
package com.share.ui.main.myPosts

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.share.R
import com.share.base.ParentActivity
import com.share.listners.OnStoryClickListener
import com.share.models.main.share.ShareResponse
import com.share.ui.main.fragments.share.ShareAdapter
import com.share.ui.showStory.ShowEditStoryActivity
import com.share.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_my_posts.*

class MyPostsActivity : ParentActivity(), MyPostsContract.View, OnStoryClickListener {


    companion object {
        /**
         * Opens this screen for the given user. The id is passed as the "userId" extra, which
         * initializeComponents reads back.
         */
        fun startActivity(
            appCompatActivity: AppCompatActivity,
            userId: Int
        ) {
            appCompatActivity.startActivity(
                Intent(appCompatActivity, MyPostsActivity::class.java)
                    .putExtra("userId", userId)
            )
        }
    }

    lateinit var mPresenter: MyPostsPresenter
    // Stays 0 until it is read from the intent. Every refresh reuses it, so pull-to-refresh
    // reloads the same user's posts.
    private var userId = 0
    override fun initializeComponents() {
        setToolbarTitle(getString(R.string.my_posts))
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar)
        mPresenter = MyPostsPresenter(this)
        // The !! throws if the activity was started without extras. If extras exist but lack the
        // key, getInt returns 0.
        userId = intent?.extras?.getInt("userId")!!
        // Needs a saved auth token; the !! throws if none is stored.
        mPresenter.myPosts(mSharedPrefManager.authToken!!, userId)

        swipeRefresh.setColorSchemeColors(
            Color.parseColor("#E8b700")
        )
        // A refresh repeats the first request. Each of the three result callbacks clears
        // isRefreshing.
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.myPosts(mSharedPrefManager.authToken!!, userId)
            }
        })

    }

    override fun onResponseSuccess(data: ShareResponse) {
        swipeRefresh.isRefreshing = false
        layNoItem.visibility = View.GONE
        layNoInternet.visibility = View.GONE
        // An empty list shows the no-items layout and hides the grid.
        if (data.data.isEmpty()) {
            layNoItem.visibility = View.VISIBLE
            rvRecycler.visibility = View.GONE
        } else {
            layNoItem.visibility = View.GONE
            rvRecycler.visibility = View.VISIBLE
            // A new adapter and layout manager are built on every success, so a refresh replaces
            // the whole list instead of merging into it.
            val shareAdapter =
                ShareAdapter(mContext, data.data, R.layout.recycler_item_share, this)
            val layoutManager = GridLayoutManager(
                mContext, 2
            )
            rvRecycler.layoutManager = layoutManager
            rvRecycler.adapter = shareAdapter
        }
    }

    override fun onResponseError(errorBody: String) {
        swipeRefresh.isRefreshing = false
        CommonUtil.showSnackBar(
            mContext,
            myPostsParent,
            CommonUtil.errorMessage(errorBody),
            R.color.colorAccent,
            R.color.colorPrimary
        )
    }

    override fun onResponseFailure(t: Throwable) {
        swipeRefresh.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches while the request runs. hideProgress
        // clears the flag.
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

    override fun getLayoutResource(): Int {
        return R.layout.activity_my_posts
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    // The position is ignored; only the tapped post's id is passed to the story screen.
    override fun onItemClick(position: Int, id: Int) {
        ShowEditStoryActivity.startActivity(mContext as AppCompatActivity, id)
    }

}
