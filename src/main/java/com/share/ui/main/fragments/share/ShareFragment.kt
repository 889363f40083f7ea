/*
 * Shows a two-column grid of shared stories, fetched page by page through SharePresenter and
 * sorted either by nearness to the user or by recency. During view setup it loads the profile
 * image and stores a location in shared preferences, after asking for permission when needed; a
 * one-second timer then reads that stored location and requests the first "nearest" page. The
 * presenter answers through onResponseSuccess, onResponseError or onResponseFailure. On success
 * the page is added to the shared stories list, the adapter is rebuilt and a scroll listener is
 * installed that requests the next page. The tab handlers, the refresh handler and that listener
 * all read and write type, lat, lng and currentPage, and each new query resets currentPage to 1
 * before it fetches.
 */
package com.share.ui.main.fragments.share

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.share.R
import com.share.app.Constant
import com.share.base.BaseFragment
import com.share.gps.LocationTracker
import com.share.gps.MyLocation
import com.share.listners.OnStoryClickListener
import com.share.models.main.share.ShareModel
import com.share.models.main.share.ShareResponse
import com.share.ui.creatgeStory.CreateStoryActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.playStory.PlayStoryActivity
import com.share.ui.showStory.ShowEditStoryActivity
import com.share.utils.CommonUtil
import com.share.utils.PermissionUtils

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Objects

import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker

/**
 *
 * Class: [ShareFragment]
 *
 * Purpose: By using this class, we are implementing share screen.
 *
 */
class ShareFragment : BaseFragment(), ShareContract.View, OnStoryClickListener {
    /**
     * Created in initializeComponents; the timer, the click handlers, the scroll listener and
     * onDestroyView all call it, so none of them may run before view setup.
     */
    lateinit var mPresenter: SharePresenter
    /**
     * Query kind reused by pull-to-refresh and by paging: "nearest" sends coordinates, anything
     * else sends the "newest" query with null coordinates.
     */
    private var type: String = "nearest"
    /**
     * Sent with every "nearest" query; these stay 0.0 until the timer copies the stored location
     * into them.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    /**
     * Page of the last successful response, or 1 when the response has no meta; the scroll
     * listener asks for currentPage + 1.
     */
    private var currentPage: Int = 1
    /**
     * Last page reported by the server; paging stops once currentPage + 1 is greater than this
     * value.
     */
    private var lastPage: Int = 3
    /**
     * Page size from the response meta; it also sets the least number of loaded items needed
     * before paging starts and the offset used to restore the scroll position.
     */
    private var perPage: Int = 10
    /**
     * Forwarded to CreateStoryActivity together with the picked file's path.
     */
    private var from: String = ""
    /**
     * Forwarded to CreateStoryActivity to tell it whether the picked path is an image or a video.
     */
    private var fileType: String = ""


    /**
     * Holds every loaded page in order.
     */
    var stories: ArrayList<ShareModel> = ArrayList()

    // The user's own stories from the last response, played from the profile image.
    private var myStories: ArrayList<ShareModel> = ArrayList()

    // The one-second timer started with the view; cancelled when the view is destroyed.
    private lateinit var timer: CountDownTimer

    override fun isRecycle(): Boolean {
        return true
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_share
    }

    /**
     * Set layout View
     */
    override fun initializeComponents(view: View) {

        // The presenter must exist before the timer and the click handlers below, because all of
        // them call it.
        mPresenter = SharePresenter(this)
        Glide.with(mContext).load(mSharedPrefManager.getUserData().profile_image)
            .into(requireView().findViewById<CircleImageView>(R.id.imvProfileImage))
        // Any location found here is written to shared preferences; lat and lng are read back only
        // when the timer below finishes, not at this point.
        getCurrentLocationWithPermission()

        // With a total of 1000 ms and a 1000 ms interval, onTick shows the progress overlay and
        // onFinish runs about one second later, using whatever location is stored at that moment.
        timer = object : CountDownTimer(1000, 1000) {
            override fun onFinish() {
                hideProgressDialog()
                lat = mSharedPrefManager.getLocation().latitude
                lng = mSharedPrefManager.getLocation().longitude
                // Requests page currentPage of the nearest list; this is 1 unless a response has
                // already moved it.
                mPresenter.getPublicShare(
                    mSharedPrefManager.getAuthToken()!!,
                    "nearest",
                    lat,
                    lng,
                    currentPage
                )
            }

            override fun onTick(millisUntilFinished: Long) {
                showProgress()
            }
        }.start()



        // myStories is empty until the first successful response, so an early tap shows the
        // profile image full-screen instead of playing stories.
        requireView().findViewById<CircleImageView>(R.id.imvProfileImage).setOnClickListener {
            if (myStories.isEmpty()) {
                showImageDialog(mSharedPrefManager.getUserData().profile_image)
            } else {
                PlayStoryActivity.startActivity(
                    mContext as AppCompatActivity,
                    myStories
                )
            }
        }

        // The list is cleared and the adapter told at once, so the old items vanish before the new
        // page arrives; resetting currentPage to 1 makes the response replace the list.
        requireView().findViewById<AppCompatTextView>(R.id.tvNearest).setOnClickListener {
            stories.clear()
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).adapter?.notifyDataSetChanged()
            currentPage = 1
            changeText("near")
            mPresenter.getPublicShare(
                    mSharedPrefManager.getAuthToken()!!,
                    "nearest",
                    lat,
                    lng,
                    currentPage
            )
            type = "nearest"
        }

        // Same steps as the nearest tab, but the "newest" query is sent with null coordinates.
        requireView().findViewById<AppCompatTextView>(R.id.tvNewest).setOnClickListener {
            stories.clear()
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).adapter?.notifyDataSetChanged()
            currentPage = 1
            changeText("new")
            mPresenter.getPublicShare(
                    mSharedPrefManager.getAuthToken()!!,
                    "newest",
                    null,
                    null,
                    currentPage
            )
            type = "newest"
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeColors(
                Color.parseColor("#E8b700")
        )

        // Repeats the current type's query from page 1; every response callback sets isRefreshing
        // back to false.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            stories.clear()
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).adapter?.notifyDataSetChanged()
            currentPage = 1
            if (type == "nearest")
                mPresenter.getPublicShare(
                        mSharedPrefManager.getAuthToken()!!,
                        "nearest",
                        lat,
                        lng,
                        currentPage
                )
            else
                mPresenter.getPublicShare(
                        mSharedPrefManager.getAuthToken()!!,
                        "newest",
                        null,
                        null,
                        currentPage
                )
        }
    }

    // to change Text color
    private fun changeText(type: String) {
        val boldFont: Typeface? =
                ResourcesCompat.getFont(mContext, R.font.elmessiri_bold)
        val regularFont: Typeface? =
                ResourcesCompat.getFont(mContext, R.font.elmessiri_regular)
        // The tab named by "near" or "new" becomes black, bold and 18sp, and the other becomes
        // regular and 16sp with the second color; any other string changes nothing.
        when (type) {
            "near" -> {
                val tvNear = requireView().findViewById<AppCompatTextView>(R.id.tvNearest)
                val tvNew = requireView().findViewById<AppCompatTextView>(R.id.tvNewest)
                tvNear.setTextColor(Color.BLACK)
                tvNew.setTextColor(Color.parseColor("#7D7D7D"))
                tvNear.typeface = boldFont
                tvNew.typeface = regularFont
                tvNear.textSize = 18f
                tvNew.textSize = 16f
            }
            "new" -> {
                val tvNew = requireView().findViewById<AppCompatTextView>(R.id.tvNewest)
                val tvNear = requireView().findViewById<AppCompatTextView>(R.id.tvNearest)
                tvNew.setTextColor(Color.BLACK)
                tvNear.setTextColor(Color.parseColor("#7D7D7D"))
                tvNew.typeface = boldFont
                tvNear.typeface = regularFont
                tvNew.textSize = 18f
                tvNear.textSize = 16f
            }
        }
    }
    /**
     * Show the given image in a full-screen dialog
     */

    private fun showImageDialog(image: String) {

        // The dialog has no title and fills the screen; since setCancelable(false) ignores the
        // back key and outside taps, only the close button dismisses it.
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_chat_image)
        Objects.requireNonNull(dialog.window)?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog.findViewById<AppCompatImageButton>(R.id.ibChatImageClose).setOnClickListener {
            dialog.dismiss()
        }
        Glide.with(mContext).load(image)
            .into(dialog.findViewById<AppCompatImageView>(R.id.ivChatImage))
        Objects.requireNonNull(dialog.window)?.setGravity(Gravity.CENTER)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onResponseSuccess(data: ShareResponse) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        requireView().findViewById<RelativeLayout>(R.id.layNoItem).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.layNoInternet).visibility = View.GONE
        // Without meta all three values fall back to 1, so lastPage is 1 and the scroll listener
        // never asks for another page.
        currentPage = if (data.meta != null) data.meta.current_page else 1
        lastPage = if (data.meta != null) data.meta.last_page else 1
        perPage = if (data.meta != null) data.meta.per_page else 1
        // Replaced by every successful response, so the profile image always plays the stories
        // from the latest one.
        myStories = data.gallary_storeis
        // A first-page response replaces the list, while any later page is added after the items
        // already loaded.
        if (currentPage <= 1) {
            stories.clear()
        }

        // The empty-state layout appears only for an empty first page; an empty later page adds
        // nothing and keeps the grid visible.
        if (data.data.isEmpty() && currentPage <= 1) {
            requireView().findViewById<RelativeLayout>(R.id.layNoItem).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).visibility = View.GONE
        } else {
            stories.addAll(data.data)
            requireView().findViewById<RelativeLayout>(R.id.layNoItem).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).visibility = View.VISIBLE
            // The adapter wraps the same shared list, so clearing stories elsewhere empties
            // what it shows; the handlers that clear it notify the adapter.
            val storiesAdapter = ShareAdapter(mContext, stories, R.layout.recycler_item_share, this)
            // A new adapter and GridLayoutManager are set on every success, which rebinds the grid
            // from the top, so the scroll call below moves it back near the new items.
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).layoutManager =
                GridLayoutManager(mContext, 2)
            requireView().findViewById<RecyclerView>(R.id.rvRecycler).adapter = storiesAdapter
            // Example: page 3 with perPage 10 gives 3 * 10 - 10 - 2 = 18, two items before index
            // 20, where the third page's items begin.
            requireView().findViewById<RecyclerView>(R.id.rvRecycler)
                .scrollToPosition(((currentPage * perPage) - perPage) - 2)
        }
        // The listener of the previous response is removed before this one is added.
        requireView().findViewById<RecyclerView>(R.id.rvRecycler).clearOnScrollListeners()
    requireView().findViewById<RecyclerView>(R.id.rvRecycler)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // GridLayoutManager extends LinearLayoutManager, so the cast holds. A page is
                // requested when the last visible item reaches the end of the list, the list is
                // not empty and holds at least perPage items, and another page exists. Example: 20
                // items, first visible position 14 and 6 visible gives 20 >= 20, so page
                // currentPage + 1 is requested.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val visibleItemCount: Int =
                        recyclerView.layoutManager!!.childCount
                    val totalItemCount: Int =
                        recyclerView.layoutManager!!.itemCount
                    val firstVisibleItemPosition: Int =
                        (recyclerView.layoutManager!! as LinearLayoutManager).findFirstVisibleItemPosition()

                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= perPage) {
                        if (currentPage + 1 <= lastPage) {
                            if (type == "nearest")
                                mPresenter.getPublicShare(
                                    mSharedPrefManager.getAuthToken()!!,
                                    "nearest",
                                    lat,
                                    lng,
                                    currentPage + 1
                                )
                            else
                                mPresenter.getPublicShare(
                                    mSharedPrefManager.getAuthToken()!!,
                                    "newest",
                                    null,
                                    null,
                                    currentPage + 1
                                )
                            perPage += totalItemCount
                        }
                    }
                }
            })


        (activity as MainActivity).enableBottomNav()
    }



    /**
     * Exception Handler in response
     */

    override fun onResponseError(errorBody: String) {
        // Only the refresh spinner is stopped; the list and the empty and no-internet layouts keep
        // their current state.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        // The error body's message is shown, or a general message when it has none.
        CommonUtil.showSnackBar(
            mContext,
            requireView().findViewById<FrameLayout>(R.id.shareParent),
            CommonUtil.errorMessage(errorBody),
            R.color.colorBlack,
            R.color.colorPrimary
        )
        (activity as MainActivity).enableBottomNav()
    }

    /**
     * Some failure handling
     */

    override fun onResponseFailure(t: Throwable) {
        // The no-internet layout stays visible until a later successful response hides it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        CommonUtil.handleException(mContext, t)
        requireView().findViewById<RelativeLayout>(R.id.layNoInternet).visibility = View.VISIBLE
        (activity as MainActivity).enableBottomNav()
    }

    /*
    * Show Progress when make request
    */
    override fun showProgress() {
        // While the overlay is shown, the whole activity window ignores touches until hideProgress
        // clears FLAG_NOT_TOUCHABLE, so each showProgress needs a matching hideProgress.
        if (requireView().findViewById<RelativeLayout>(R.id.rel) != null) {
            requireView().findViewById<RelativeLayout>(R.id.rel).visibility = View.VISIBLE
            (mContext as AppCompatActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    /**
     * Hide Progress when make request
     */
    override fun hideProgress() {
        if (requireView().findViewById<RelativeLayout>(R.id.rel) != null) {
            requireView().findViewById<RelativeLayout>(R.id.rel).visibility = View.GONE
            (mContext as AppCompatActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onItemClick(position: Int, id: Int) {
        // Opens the tapped story by its id.
        ShowEditStoryActivity.startActivity(mContext as AppCompatActivity, id)
    }

    /**
     * open dialog to choose photo and video action
     */

    private fun pickImages() {
        MainActivity.main = false
        from = "gallery"
        val dialogs = Dialog(mContext)
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogs.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogs.setCancelable(true)
        dialogs.setContentView(R.layout.dialog_camera)
        dialogs.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val tvPhoto = dialogs.findViewById<TextView>(R.id.tvPhoto)
        val tvVideo = dialogs.findViewById<TextView>(R.id.tvVideo)

        tvPhoto.setOnClickListener {
            fileType = "image"
            ImagePicker.Builder(mContext as AppCompatActivity)
                .mode(ImagePicker.Mode.GALLERY)
                .directory(ImagePicker.Directory.DEFAULT)
                .allowMultipleImages(false)
                .enableDebuggingMode(false)
                .build()
            dialogs.dismiss()
        }

        tvVideo.setOnClickListener {
            fileType = "video"
            VideoPicker.Builder(mContext as AppCompatActivity)
                .mode(VideoPicker.Mode.GALLERY)
                .enableDebuggingMode(false)
                .build()
            dialogs.dismiss()
        }
        dialogs.show()
    }

    /**
     * getImage Path On Activity Result
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("photo", (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE).toString())
        Log.e("video", (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE).toString())
        // Image and video results read different extras, but both pass only the first returned
        // path to CreateStoryActivity, along with fileType and from.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val mPaths: List<String> =
                data!!.getStringArrayListExtra("EXTRA_IMAGE_PATH")!!
            if (mPaths[0] != null) CreateStoryActivity.startActivity(
                mContext as AppCompatActivity,
                fileType, mPaths[0], from
            )
        }
        else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val mPaths: List<String> =
                data!!.getStringArrayListExtra("EXTRA_VIDEO_PATH")!!
            if (mPaths[0] != null) CreateStoryActivity.startActivity(
                mContext as AppCompatActivity,
                fileType, mPaths[0], from
            )
        }
        // The base class still gets every result after this fragment has handled its own.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Request location permission if needed, then fetch the current location.
     */

    //region getCurrentLocationWithPermission.
    @SuppressLint("NewApi")
    private fun getCurrentLocationWithPermission() {
        // On newer API levels the location is read here only when permission is already held;
        // otherwise a request goes out and onRequestPermissionsResult continues. On older levels
        // the location is read directly.
        if (PermissionUtils.isSdkAbove(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION)) {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.GPS_PERMISSION, Constant.RequestPermission.GPSEnabling)
                }
            } else {
                getCurrentLocation()
                CommonUtil.PrintLogE("Permission is granted before")
            }
        } else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            getCurrentLocation()
        }
    }
    //endregion

    /**
     * Fetches the current location once the location permission asked for above is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied request does nothing more, so the timer still fetches with whatever location
        // was stored before.
        if (requestCode == Constant.RequestPermission.GPSEnabling && PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION)) {
            getCurrentLocation()
        }
    }

    /**
     * Store the last known location when GPS and network are on,
     * otherwise store a default location and ask to enable GPS.
     */

    private fun getCurrentLocation() {
        // Both the GPS and the network providers must be on. If either is off, the fixed default
        // location is stored and the user is asked to turn GPS on.
        val locationTracker = LocationTracker(mContext)
        val lm: LocationManager =
                mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // getting GPS status
        val isGPSEnabled: Boolean = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // getting network status
        val isNetworkEnabled: Boolean = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (isGPSEnabled && isNetworkEnabled) {
            locationTracker.startLocationTracking()
            // A cached location is stored directly. A null result falls back to a fresh MyLocation
            // request, and a failed task stores the fixed default location.
            locationTracker.fusedLocationClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            mSharedPrefManager.setLocation(
                                    locationTracker.handleLocationResult(
                                            location
                                    )
                            )
                        } else {
                            // No cached location, request a fresh one
                            val locationResult: MyLocation.LocationResult =
                                    object : MyLocation.LocationResult() {
                                        override fun gotLocation(location: Location?) {
                                            mSharedPrefManager.setLocation(
                                                    locationTracker.handleLocationResult(
                                                            location!!
                                                    )
                                            )
                                        }
                                    }
                            var myLocation = MyLocation()
                            myLocation.getLocation(mContext, locationResult)
                        }
                    }.addOnFailureListener {
                        mSharedPrefManager.setLocation(LatLng(24.774265, 46.738586))
                    }
            // Tracking is stopped as soon as the last-location request has been issued, without
            // waiting for its listeners to run.
            locationTracker.stopLocationTracking()
        } else {
            mSharedPrefManager.setLocation(LatLng(24.774265, 46.738586))
            buildAlertMessageNoGps()
        }
    }

    /**
     * Ask the user to enable GPS in the location settings.
     */

    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(mContext)
        // "Yes" opens the system location settings; "No" only closes the dialog, so the default
        // location stored before stays in use.
        builder.setMessage(resources.getString(R.string.your_gps_not_enabled))
                .setCancelable(false)
                .setPositiveButton(mContext.resources.getString(R.string.yes)) { _, _ ->
                    startActivity(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    )
                }
                .setNegativeButton(mContext.resources.getString(R.string.no)) { dialog, _ -> dialog.cancel() }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    override fun onDestroyView() {
        // Cancelling the timer keeps its onFinish from fetching after the view is gone; the
        // presenter is then told to stop before the base class tears down the view.
        timer.cancel()
        mPresenter.onDestroy()
        super.onDestroyView()
    }
}
