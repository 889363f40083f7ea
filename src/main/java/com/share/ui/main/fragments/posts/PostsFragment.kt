/*
 * Shows a two-column grid of posts with two tabs and loads them page by page through the
 * presenter. One tab sends no type and the other sends "nearest". A tab click or a pull-to-refresh
 * empties the list, resets the page to 1 and requests that tab again. Each successful response
 * updates the paging fields from its meta, appends the items and installs a scroll listener that
 * asks for the next page at the end of the list. The type field remembers the active tab, so
 * refresh and paging re-send the same query.
 */
package com.share.ui.main.fragments.posts

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.share.R
import com.share.base.BaseFragment
import com.share.models.main.posts.PostsResponse
import com.share.models.main.share.ShareModel
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil

import kotlinx.android.synthetic.main.fragment_posts.*

class PostsFragment : BaseFragment(), PostsContract.View {

    // Backing list shared by every adapter built here; responses append to it, and tab switches,
    // refreshes and first pages empty it.
    private var postsList: ArrayList<ShareModel> = ArrayList()
    lateinit var mPresenter: PostsPresenter
    private lateinit var postsAdapter: PostsAdapter
    private lateinit var postsLayoutManager: GridLayoutManager
    // Active tab, either "share" or "near"; refresh and the scroll listener read it to choose
    // between a null type and "nearest".
    private var type: String = "share"
    // Paging state, overwritten from each response's meta; the scroll listener requests
    // currentPage + 1 only while that is at most lastPage.
    private var currentPage: Int = 1
    private var lastPage: Int = 3
    private var perPage: Int = 10

    override fun initializeComponents(v: View) {
        mPresenter = PostsPresenter(this)
        // The first load sends neither a type nor a page, like the "share" tab the type field
        // starts on.
        mPresenter.getPosts(mSharedPrefManager.authToken!!, null, null)
        postsLayoutManager = GridLayoutManager(mContext, 2)
        postsAdapter = PostsAdapter(mContext, postsList, R.layout.recycler_item_share)
        postsSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))
        postsSwipe.setOnRefreshListener {
            // Clearing and notifying before the request removes stale items at once, and resetting
            // currentPage restarts paging from page 1.
            postsList.clear()
            rvPosts.adapter?.notifyDataSetChanged()
            currentPage = 1
            if (type == "share") {
                changeText("post")
                mPresenter.getPosts(mSharedPrefManager.authToken!!, null, currentPage)
            } else {
                changeText("near")
                mPresenter.getPosts(mSharedPrefManager.authToken!!, "nearest", currentPage)
            }

        }
        tvPosts.setOnClickListener {
            postsList.clear()
            rvPosts.adapter?.notifyDataSetChanged()
            currentPage = 1
            type = "share"
            mPresenter.getPosts(mSharedPrefManager.authToken!!, null, currentPage)
            changeText("post")
        }
        tvNear.setOnClickListener {
            postsList.clear()
            rvPosts.adapter?.notifyDataSetChanged()
            currentPage = 1
            type = "near"
            mPresenter.getPosts(mSharedPrefManager.authToken!!, "nearest", currentPage)
            changeText("near")
        }
    }

    private fun changeText(type: String) {
        // The selected tab gets the bold font and the other gets the regular one; either may be
        // null if getFont cannot load it.
        val boldFont: Typeface? = ResourcesCompat.getFont(mContext, R.font.elmessiri_bold)
        val regularFont: Typeface? = ResourcesCompat.getFont(mContext, R.font.elmessiri_regular)

        // Only "near" and "post" change anything. The selected tab becomes black, bold and 18sp,
        // and the other gets the other colour, the regular font and 16sp.
        when (type) {

            "near" -> {
                tvNear.setTextColor(Color.BLACK)
                tvPosts.setTextColor(Color.parseColor("#7D7D7D"))
                tvNear.typeface = boldFont
                tvPosts.typeface = regularFont

                tvNear.textSize = 18f
                tvPosts.textSize = 16f
            }


            "post" -> {
                tvPosts.setTextColor(Color.BLACK)
                tvNear.setTextColor(Color.parseColor("#7D7D7D"))
                tvPosts.typeface = boldFont
                tvNear.typeface = regularFont

                tvPosts.textSize = 18f
                tvNear.textSize = 16f

            }
        }

    }

    override fun onResponseSuccess(data: PostsResponse) {
        postsSwipe.isRefreshing = false
        // With no meta all three fields fall back to 1, so the response counts as a first and only
        // page and the scroll listener never asks for more.
        currentPage = data.meta?.current_page ?: 1
        lastPage = data.meta?.last_page ?: 1
        perPage = data.meta?.per_page ?: 1
        // A first page replaces the list instead of appending to it.
        if (currentPage <= 1)
            postsList.clear()
        // The empty view appears only when page 1 is empty; an empty later page keeps the items
        // already loaded.
        if (data.data.isEmpty() && currentPage <= 1) {
            tvNoContent.visibility = View.VISIBLE
            rvPosts.visibility = View.INVISIBLE
        } else {
            postsList.addAll(data.data)
            tvNoContent.visibility = View.GONE
            rvPosts.visibility = View.VISIBLE
            // Each page builds a new adapter over the whole list, so the scroll position is set
            // again below.
            postsAdapter = PostsAdapter(mContext, postsList, R.layout.recycler_item_share)
            rvPosts.layoutManager = postsLayoutManager
            rvPosts.adapter = postsAdapter
            // Scrolls near the start of the new page: with currentPage 2 and perPage 10 this is 2
            // * 10 - 2 - 10 = 8, two items before index 10, the first item of page 2.
            rvPosts.scrollToPosition((currentPage * perPage) - 2 - perPage)
        }
        // Requests the next page once the end of the list is reached; the listener of the
        // previous response is removed first.
        rvPosts.clearOnScrollListeners()
        rvPosts.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount =
                    recyclerView.layoutManager!!.childCount
                val totalItemCount =
                    recyclerView.layoutManager!!.itemCount
                val pastVisibleItems =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Fires when the last visible item reaches the end of the adapter. A negative
                // first position or fewer items than perPage stops it, and nothing is sent once
                // lastPage is reached.
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    if (pastVisibleItems >= 0 && totalItemCount >= perPage) {
                        if (currentPage + 1 <= lastPage) {
                            if (type == "share") {
                                changeText("post")
                                mPresenter.getPosts(
                                    mSharedPrefManager.authToken!!,
                                    null,
                                    currentPage + 1
                                )
                            } else {
                                changeText("near")
                                mPresenter.getPosts(
                                    mSharedPrefManager.authToken!!,
                                    "nearest",
                                    currentPage + 1
                                )
                            }
                            perPage += totalItemCount
                        }

                    }

                }
            }
        })
        (activity as MainActivity).enableBottomNav()
    }

    override fun onResponseError(errorBody: String) {
        // Every outcome stops the refresh spinner and re-enables the bottom navigation, so neither
        // stays stuck when a request fails.
        postsSwipe.isRefreshing = false
        CommonUtil.showSnackBar(mContext, postLayout, CommonUtil.errorMessage(errorBody),
            R.color.colorBlack, R.color.colorPrimary)
        (activity as MainActivity).enableBottomNav()
    }

    override fun onResponseFailure(t: Throwable) {
        postsSwipe.isRefreshing = false
        CommonUtil.handleException(mContext, t)
        (activity as MainActivity).enableBottomNav()
    }

    override fun showProgress() {
        // The view lookup skips calls that arrive when the layout or its overlay is gone;
        // FLAG_NOT_TOUCHABLE blocks all touches on the window until hideProgress clears it.
        if (view?.findViewById<RelativeLayout>(R.id.rel) != null) {
            rel.visibility = View.VISIBLE
            (mContext as AppCompatActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    override fun hideProgress() {
        if (view?.findViewById<RelativeLayout>(R.id.rel) != null) {
            rel.visibility = View.GONE
            (mContext as AppCompatActivity).window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    override fun onDestroyView() {
        // Dropping the presenter's view first means callbacks that arrive later are ignored and
        // never touch destroyed views.
        mPresenter.onDestroy()
        super.onDestroyView()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_posts
    }

    override fun isRecycle(): Boolean {
        return true
    }
}
