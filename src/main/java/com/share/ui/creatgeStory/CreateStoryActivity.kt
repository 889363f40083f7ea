/*
 * Shows a picked image or video, lets the user toggle a text overlay, and sends the story through
 * CreateStoryPresenter, which reports back through the CreateStoryContract.View callbacks at the
 * bottom. initializeComponents must run first: it reads the three intent extras that the companion
 * startActivity puts in, starts the location lookup, and wires the buttons. For images, the Send
 * handler and uploadStory hide the controls, capture the createStory view with getBitmapFromView,
 * and write it as a JPEG whose path goes into lastImage. The location lookup stores its result in
 * mSharedPrefManager, and a 2 s timer later copies it into lat and lng for the upload.
 */
package com.share.ui.creatgeStory

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.karan.churi.PermissionManager.PermissionManager
import com.share.R
import com.share.app.Constant
import com.share.base.ParentActivity
import com.share.gps.LocationTracker
import com.share.gps.MyLocation
import com.share.models.BaseResponse
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil
import com.share.utils.PermissionUtils
import kotlinx.android.synthetic.main.activity_create_story.*
import kotlinx.android.synthetic.main.story_sheet.view.*
import java.io.File
import java.io.FileOutputStream
import java.util.Random

/**
 * Implements CreateStoryContract.View so the presenter can report progress, success, server errors
 * and transport failures back to this screen.
 */
class CreateStoryActivity : ParentActivity(), CreateStoryContract.View {

    // ---------- Member Variables ---------- //

    private lateinit var mPresenter: CreateStoryPresenter
    /**
     * Compared with "video" and "image"; it picks playback or Glide display and the upload path.
     */
    var fileType = ""
    /**
     * Path of the picked media from the "file" extra; videos upload it directly, and images delete
     * it once a snapshot has been written.
     */
    var myFile = ""
    /**
     * Set to "public" or "nearest" by the bottom sheet just before uploadStory runs.
     */
    var interestedType = ""
    /**
     * Passed to the presenter unchanged.
     */
    private var from = ""
    /**
     * Stays 0.0 until the 2 s timer in initializeComponents copies the stored location, so an
     * earlier upload sends 0.0 for both coordinates.
     */
    private var lat = 0.0
    private var lng = 0.0
    /**
     * Empty until a snapshot is written; uploadStory checks for empty to decide between uploading
     * now and capturing first. After a failed write it holds myFile.
     */
    var lastImage = ""
    /**
     * Set by the download button; its only effect is to stop onResponseSuccess deleting the local
     * file.
     */
    private var save = false


    // ---------- Override Functions ---------- //

    override fun getLayoutResource(): Int {
        return R.layout.activity_create_story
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

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    /**
     * The extras are read with !!, so starting this screen without "fileType", "file" and "from"
     * throws here; the companion startActivity supplies all three.
     */
    override fun initializeComponents() {

        fileType = intent?.extras?.getString("fileType")!!
        myFile = intent?.extras?.getString("file")!!
        from = intent?.extras?.getString("from")!!
        mPresenter = CreateStoryPresenter(this)

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations so the media
        // fills the display.
        this@CreateStoryActivity.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        object : PermissionManager() {}.checkAndRequestPermissions(this)
        getCurrentLocationWithPermission()

        // With 2000 ms total, onFinish runs about 2 s later, giving the asynchronous lookup time
        // to store a location before lat and lng are read. If it has not finished, the values come
        // from whatever location the prefs held before.
        object : CountDownTimer(2000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                hideProgressDialog()
                lat = mSharedPrefManager.location.latitude
                lng = mSharedPrefManager.location.longitude
            }
        }.start()


        // Any fileType other than "video" is displayed as an image.
        if (fileType == "video") {
            andExoPlayerView.visibility = View.VISIBLE
            andExoPlayerView.setSource(myFile)

        } else {
            Glide.with(this).load(myFile).into(imvStory)
            andExoPlayerView.visibility = View.GONE
        }

        imvClose.setOnClickListener {
            finish()
        }

        imvText.setOnClickListener {
            if (autoResizeEditText.visibility == View.GONE) autoResizeEditText.visibility =
                View.VISIBLE
            else autoResizeEditText.visibility = View.GONE
        }

        // Only records the choice and shows a toast; the file is kept because onResponseSuccess
        // checks save.
        imvDownload.setOnClickListener {
            save = true
            CommonUtil.makeToast(this, R.string.saved_successfully)
        }
        // These are captured by the Send timer below and shared across clicks; firstTime is reset
        // in onFinish so the next click captures a fresh bitmap.
        var image: Bitmap? = null
        var firstTime = true

        imvSend.setOnClickListener {


            if (fileType == "image") {
                object : CountDownTimer(500,1000){
                    override fun onTick(millisUntilFinished: Long) {
                        // The controls are hidden before capturing so they are not drawn into the
                        // snapshot.
                        imvClose.visibility = View.INVISIBLE
                        imvText.visibility = View.INVISIBLE
                        imvSend.visibility = View.INVISIBLE
                        imvDownload.visibility = View.INVISIBLE
                        if (firstTime) {
                            image = getBitmapFromView(mContext, createStory)
                            firstTime = false
                        }
                    }

                    override fun onFinish() {
                        imvClose.visibility = View.VISIBLE
                        imvText.visibility = View.VISIBLE
                        imvSend.visibility = View.VISIBLE
                        imvDownload.visibility = View.VISIBLE
                        firstTime = true
                        // A null image means no capture happened, so lastImage is left as it was.
                        if (image != null) {
                            val root = Environment.getExternalStorageDirectory().toString()
                            val myDir = File("$root/share")

                            myDir.mkdirs()
                            // Names run from Image-0.jpg to Image-9999.jpg in the "share" folder
                            // under external storage, and any existing file with the chosen name
                            // is removed first.
                            val fname = "Image-" + Random().nextInt(10000) + ".jpg"
                            val file = File(myDir, fname)
                            lastImage = file.path
                            if (file.exists()) file.delete()
                            try {
                                // JPEG quality 100; use closes the stream even if compress throws.
                                FileOutputStream(file).use { out ->
                                    image!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    out.flush()
                                }
                                // The picked original is removed only after the composed copy has
                                // been written.
                                File(myFile).delete()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // No snapshot was written, so the picked file is uploaded as it is.
                                lastImage = myFile
                            }
                        }

                        if (autoResizeEditText.text.isNullOrEmpty()) {
                            autoResizeEditText.visibility = View.INVISIBLE
                        }
                    }
                }.start()
            }
            // The sheet opens at once, alongside the 500 ms timer. If an option is picked before
            // that timer's onFinish, lastImage is still empty and uploadStory takes the slower
            // capture path.
            val dialog = RoundedBottomSheetDialog(this)
            // Inflated with a null parent; rbAll and rbNear are then looked up on its root through
            // the synthetic view accessors.
            val view =
                layoutInflater.inflate(R.layout.story_sheet, null)
            val rbAll = view.rootView!!.rbAll
            val rbNear = view.rootView!!.rbNear
            dialog.setContentView(view)
            dialog.show()
            rbAll.setOnClickListener {
                interestedType = "public"
                uploadStory()
                dialog.dismiss()
            }
            rbNear.setOnClickListener {
                interestedType = "nearest"
                uploadStory()
                dialog.dismiss()
            }

        }


    }

    /**
     * Video uploads myFile along with the typed text. Images upload lastImage and pass null as the
     * text, so typed text reaches the server only through the captured picture. authToken!! throws
     * if no token is stored. If fileType is neither "video" nor "image" and lastImage is empty, no
     * request is made.
     */
    fun uploadStory() {

        if (fileType == "video") {
            mPresenter.createStory(
                mSharedPrefManager.authToken!!,
                fileType,
                myFile,
                autoResizeEditText.text.toString(),
                interestedType,
                from,
                lat, lng
            )
        } else {
            if (lastImage.isNotEmpty()) {
                mPresenter.createStory(
                    mSharedPrefManager.authToken!!, fileType, lastImage, null,
                    interestedType, from, lat, lng
                )

            } else {
                // This captures now and retries uploadStory after 4 s. If a bitmap was written,
                // lastImage is set and the retry uploads it. If not, lastImage stays empty and the
                // retry starts another capture.
                if (fileType == "image") {
                    // Fresh locals for each call, so every retry captures once on its own.
                    var image: Bitmap? = null
                    var firstTime = true

                    // The 4000 ms run keeps the controls hidden while the snapshot is taken and
                    // written, and onFinish then calls uploadStory again.
                    object : CountDownTimer(4000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {

                            imvClose.visibility = View.INVISIBLE
                            imvText.visibility = View.INVISIBLE
                            imvSend.visibility = View.INVISIBLE
                            imvDownload.visibility = View.INVISIBLE
                            if (firstTime) {
                                image = getBitmapFromView(mContext, createStory)
                                firstTime = false
                            }
                        }

                        override fun onFinish() {
                            imvClose.visibility = View.VISIBLE
                            imvText.visibility = View.VISIBLE
                            imvSend.visibility = View.VISIBLE
                            imvDownload.visibility = View.VISIBLE
                            firstTime = true
                            if (image != null) {
                                val root = Environment.getExternalStorageDirectory().toString()
                                val myDir = File("$root/share")

                                myDir.mkdirs()
                                val fname = "Image-" + Random().nextInt(10000) + ".jpg"
                                val file = File(myDir, fname)
                                lastImage = file.path
                                if (file.exists()) file.delete()
                                try {
                                    FileOutputStream(file).use { out ->
                                        image!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                        out.flush()
                                    }
                                    File(myFile).delete()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    lastImage = myFile
                                }
                            }
                            if (autoResizeEditText.text.isNullOrEmpty()) {
                                autoResizeEditText.visibility = View.INVISIBLE
                            }
                            // lastImage is now set after a write or a failed write, so this call
                            // takes the direct upload branch. Only when no bitmap was captured
                            // does it start another capture.
                            uploadStory()
                        }
                    }.start()
                }
            }
        }
    }

    /**
     * Sizes the view to the full display, lays it out at the origin, and draws it into a new
     * bitmap of that size. For a 1080×2340 display the ARGB_8888 bitmap holds 1080 × 2340 × 4 =
     * 10,108,800 bytes, about 10 MB. ctx is used only for the display metrics, and the returned
     * bitmap is non-null whenever createBitmap succeeds.
     */
    fun getBitmapFromView(ctx: Context, view: View): Bitmap? {


        // This replaces the live view's layout params, so the on-screen view is also forced to
        // MATCH_PARENT.
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // EXACTLY specs force the measured size to the display's pixel size, whatever the view's
        // own content wants.
        val displayMetrics = ctx.resources.displayMetrics

        /*Provide the view size what we want in image to be.*/
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
            displayMetrics.widthPixels,
            View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.heightPixels, View
                    .MeasureSpec.EXACTLY
            )
        )

        // Laying out at (0,0) with the measured size gives the view bounds to draw with, even if
        // it had not been laid out on screen.
        view.layout(
            0, 0, view.measuredWidth,
            view.measuredHeight
        )

        val bitmap =
            Bitmap.createBitmap(
                view.measuredWidth, view.measuredHeight,
                Bitmap.Config.ARGB_8888
            )

        val canvas = Canvas(bitmap)
        view.layout(
            view.left, view.top, view.right,
            view.bottom
        )
        view.draw(canvas)

        Log.e("fdkjdkjfd", "ssjfjjkjkfv")

        return bitmap

    }


    companion object {
        /**
         * Puts in the three extras that initializeComponents reads with !!.
         */
        fun startActivity(
            appCompatActivity: AppCompatActivity, fileType: String,
            file: String,from: String
        ) {
            appCompatActivity.startActivity(
                Intent(appCompatActivity, CreateStoryActivity::class.java)
                    .putExtra("fileType", fileType).putExtra("file", file).putExtra("from", from)
            )
        }
    }


    /**
     * Removes the local upload file unless the user pressed download. For images that is
     * lastImage, which after a failed write is the original myFile. finishAffinity then closes
     * this screen and the activities below it in the task after MainActivity starts, so Back does
     * not return here.
     */
    override fun onResponseSuccess(data: BaseResponse) {

        if (fileType == "video") {
            if (!save)File(myFile).delete()

        } else {
            if (!save) File(lastImage).delete()
        }
        // message!! throws if the server response carries no message.
        CommonUtil.makeToast(this, data.message!!)
        andExoPlayerView.stopPlayer()
        MainActivity.startActivity(this, "")
        finishAffinity()
    }

    /**
     * The error body is parsed as a BaseResponse JSON; a body that is not JSON or has no message
     * makes this throw instead of showing the snackbar.
     */
    override fun onResponseError(errorBody: String) {
        CommonUtil.showSnackBar(
            mContext, createStory, Gson().fromJson(
                errorBody, BaseResponse::class.java
            ).message!!, R.color.colorBlack, R.color.colorPrimary
        )
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(mContext, t)
    }

    /**
     * Shows the rel overlay and makes the window ignore touches, so Send and the sheet options
     * cannot be pressed again mid-upload; hideProgress undoes both.
     */
    override fun showProgress() {
        rel.visibility = View.VISIBLE
        this@CreateStoryActivity.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        this@CreateStoryActivity.window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }


    /**
     * Get and detect current(latest) location of current(latest) location
     */
    private fun getCurrentLocationWithPermission() {
        // Above LOLLIPOP_MR1, meaning API 23 and up, permissions are granted at runtime. When they
        // are missing, permission is only requested and no location is fetched in this call.
        if (PermissionUtils.isSdkAbove(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION)) {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(
                    PermissionUtils.GPS_PERMISSION, Constant.RequestPermission.GPSEnabling
                )
            } else {
                getCurrentLocation()
                CommonUtil.PrintLogE("Permission is granted before")
            }
        } else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            getCurrentLocation()
        }
    }


    /**
     * Method which used to get and detect location from LocationTracker class
     */
    private fun getCurrentLocation() {
        // Needs both the GPS and network providers on. Otherwise it stores fixed fallback
        // coordinates and asks the user to enable location. When both are on, it tries the fused
        // client's last known location and falls back to MyLocation when that is null. If the
        // request fails, it stores the same fixed coordinates.
        val tracker = LocationTracker(mContext)
        val lm = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (gps_enabled && network_enabled) {
            tracker.startLocationTracking()
            // The listeners run later and asynchronously, which is why initializeComponents waits
            // 2 s before reading the stored location.
            tracker.fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    mSharedPrefManager.location = tracker.handleLocationResult(location)
                } else {
                    val myLocation = MyLocation()
                    val locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
                        override fun gotLocation(location: Location?) {
                            mSharedPrefManager.location = tracker.handleLocationResult(location!!)
                        }
                    }
                    myLocation.getLocation(mContext, locationResult)
                }
            } .addOnFailureListener {
                val latLng = LatLng(24.774265, 46.738586)
                mSharedPrefManager.location = latLng
            }
            tracker.stopLocationTracking()
        } else {
            val latLng = LatLng(24.774265, 46.738586)
            mSharedPrefManager.location = latLng
            buildAlertMessageNoGps()
        }
    }


    /**
     * Method used to Request or ask gps to be enabled
     */
    private fun buildAlertMessageNoGps() {
        // The dialog cannot be dismissed by Back or by tapping outside. "Yes" opens the system
        // location settings and "No" simply closes it.
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(resources.getString(R.string.your_gps_not_enabled))
            .setCancelable(false)
            .setPositiveButton(mContext.resources
                .getString(R.string.yes)) { dialog: DialogInterface?, id: Int ->
                startActivity(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                )
            }
            .setNegativeButton(mContext.resources
                .getString(R.string.no)) { dialog: DialogInterface, id: Int -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Method which used to set keyboard hidden when touch location or view
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // On every finger-down, the keyboard of the focused view is hidden. The event is still
        // passed to super, so taps keep working.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (currentFocus != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
