/*
 * Shows the user's conversation list, loading it through MessagesPresenter when the view is set up
 * and again on pull-to-refresh. Presenter callbacks arrive as showProgress/hideProgress followed
 * by one of success, error or failure. Each outcome stops the refresh spinner, toggles the empty,
 * no-connection and list views, and re-enables the main activity's bottom navigation. The
 * presenter is detached in onDestroyView so late callbacks no longer reach this fragment.
 */
package com.share.ui.main.fragments.messages

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.share.R
import com.share.base.BaseFragment
import com.share.models.main.messages.MessagesResponse
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil

class MessagesFragment : BaseFragment(), MessagesContract.View {

    lateinit var mPresenter: MessagesPresenter


    override fun getLayoutResource(): Int {
        return R.layout.fragment_messages
    }

    override fun isRecycle(): Boolean {
        return true
    }

    /**
     * Starts the first load straight away; a pull-to-refresh later repeats the same request with
     * the stored token.
     */
    override fun initializeComponents(view: View) {
        mPresenter = MessagesPresenter(this@MessagesFragment)
        mPresenter.getMessages(mSharedPrefManager.authToken!!)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeColors(Color.parseColor("#E8b700"))


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            mPresenter.getMessages(mSharedPrefManager.authToken!!)
        }
    }

    /**
     * Both placeholders are hidden first so a success clears a no-connection screen left by an
     * earlier failure.
     */
    override fun onResponseSuccess(data: MessagesResponse) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        requireView().findViewById<RelativeLayout>(R.id.layNoItem).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.layNoInternet).visibility = View.GONE

        // An empty list shows the no-items layout instead of the RecyclerView.
        if (data.data.isEmpty()){
            requireView().findViewById<RelativeLayout>(R.id.layNoItem).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).visibility = View.GONE

        }else {

            requireView().findViewById<RelativeLayout>(R.id.layNoItem).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).visibility = View.VISIBLE

            // A new adapter and layout manager are set on each success, so a refresh replaces the
            // whole list rather than updating rows.
            val adapter = MessagesAdapter(mContext, data.data, R.layout.recycler_item_message)
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).adapter = adapter
        }

        (activity as MainActivity).enableBottomNav()

    }

    /**
     * Only a message parsed from the error body is shown; the list and placeholders keep their
     * current state.
     */
    override fun onResponseError(errorBody: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        CommonUtil.showSnackBar(mContext,requireView().findViewById<FrameLayout>(R.id.messagesParent),
            CommonUtil.errorMessage(errorBody),
            R.color.colorBlack, R.color.colorPrimary
        )
        (activity as MainActivity).enableBottomNav()

    }

    /**
     * Shows the no-connection layout, which stays visible until a later success hides it.
     */
    override fun onResponseFailure(t: Throwable) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        CommonUtil.handleException(mContext, t)
        requireView().findViewById<RelativeLayout>(R.id.layNoInternet).visibility = View.VISIBLE
        (activity as MainActivity).enableBottomNav()

    }

    /**
     * FLAG_NOT_TOUCHABLE stops input to the whole activity window, so every call must be followed
     * by hideProgress; the presenter calls it before delivering any outcome.
     */
    override fun showProgress() {
        if (requireView().findViewById<RelativeLayout>(R.id.rel) != null) {
            requireView().findViewById<RelativeLayout>(R.id.rel).visibility = View.VISIBLE
            // block touches while loading
            (mContext as AppCompatActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    override fun hideProgress() {
        if (requireView().findViewById<RelativeLayout>(R.id.rel) != null) {
            requireView().findViewById<RelativeLayout>(R.id.rel).visibility = View.GONE
            (mContext as AppCompatActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Detaching before super means requests still running skip the view instead of calling
     * requireView on a destroyed view, which would throw.
     */
    override fun onDestroyView() {
        mPresenter.onDestroy()
        super.onDestroyView()
    }

}
