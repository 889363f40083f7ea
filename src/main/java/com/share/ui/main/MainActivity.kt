/*
 * Hosts the main screen, where a bottom navigation bar swaps one of four fragments into the
 * content container and the profile picture button opens a dialog to capture a photo or a short
 * video for a new story. The launching flag extra picks the first fragment. A local broadcast
 * receiver, registered in onResume and unregistered in onPause and onStop, attaches a badge to the
 * second navigation item when a nearest_story action arrives. Capture results come back through
 * onActivityResult, which routes each one by request code and the shared main flag to
 * CreateStoryActivity with a file type, a path and a source label.
 */
package com.share.ui.main

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.cameraonly.ImagePickerCameraOnly
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.karan.churi.PermissionManager.PermissionManager
import com.share.R
import com.share.base.ParentActivity
import com.share.ui.creatgeStory.CreateStoryActivity
import com.share.ui.main.fragments.messages.MessagesFragment
import com.share.ui.main.fragments.posts.PostsFragment
import com.share.ui.main.fragments.profile.ProfileFragment
import com.share.ui.main.fragments.share.ShareFragment
import com.share.utils.CommonUtil
import com.share.utils.FileUtils
import de.hdodenhof.circleimageview.CircleImageView
import net.alhazmy13.mediapicker.Video.VideoPicker
import pub.devrel.easypermissions.EasyPermissions
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class MainActivity : ParentActivity() {
    /**
     * Assigned in initializeComponents and registered in onResume, so it must exist before the
     * first onResume. Its only job is reacting to the nearest_story action by showing the badge.
     */
    lateinit var MsgReciever: BroadcastReceiver
    companion object {
        /**
         * True only between onResume and onPause or onStop. It lives in the companion object, so
         * other code can read it without a reference to this activity.
         */
        var active = false
        /**
         * pickImages sets this to true. The video picker branch of onActivityResult runs only when
         * it is false, and nothing in this class sets it to false.
         */
        var main = true
        /**
         * Callers must supply a flag, because initializeComponents reads it with a non-null
         * assertion. "edit" opens the profile fragment first, and any other value opens the share
         * fragment.
         */
        fun startActivity(appCompatActivity: AppCompatActivity, flag: String) {
            val mIntent = Intent(appCompatActivity, MainActivity::class.java)
            mIntent.putExtra("flag", flag)
            appCompatActivity.startActivity(mIntent)
        }
    }

    /**
     * Stays true for 2000 ms after the first back press, so a second press in that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    private lateinit var tvNotificationsCount: TextView
    lateinit var viewNotificationsCount: View
    /**
     * Source label passed to CreateStoryActivity, set to "camera" by pickImages; the gallery
     * branches pass "gallery" literally instead.
     */
    private var from = ""
    private var flag = ""
    /**
     * Set to "image" or "video" by the capture dialog and forwarded unchanged with the capture
     * result.
     */
    private var fileType = ""

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun initializeComponents() {
        val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)
        navView.setOnNavigationItemSelectedListener(mOnBottomNavigationItemSelectedListener)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar)
        // An empty anonymous subclass is enough here; it only asks for whatever permissions the
        // library checks at startup.
        val permissionManager: PermissionManager = object : PermissionManager() {}
        permissionManager.checkAndRequestPermissions(this)

        // Storage permissions are checked one at a time, and both requests share request code 10.
        // pickImages runs only when both are already granted, so after granting the user has to
        // tap again.
        findViewById<CircleImageView>(R.id.circleImageView).setOnClickListener {
            if (EasyPermissions.hasPermissions(this, READ_EXTERNAL_STORAGE)) {
                if (EasyPermissions.hasPermissions(this, WRITE_EXTERNAL_STORAGE)) {
                    pickImages()
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "Access for storage",
                        10,
                        WRITE_EXTERNAL_STORAGE
                    )
                }
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "Access for storage",
                    10,
                    READ_EXTERNAL_STORAGE
                )
            }
        }
        flag = intent?.extras?.getString("flag")!!
        if (flag == "edit") {
            replaceFragment(ProfileFragment())
        } else {
            replaceFragment(ShareFragment())
        }
        // log the signing key hash
        try {
            // For each signing signature, a SHA digest is Base64-encoded and logged under the
            // "KeyHash:" tag. Both exceptions are swallowed so that setup continues past this
            // step.
            val info = packageManager.getPackageInfo(
                "com.share",
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val sign = String(Base64.encode(md.digest(), Base64.DEFAULT))
                Log.d("KeyHash:", sign)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
        // Child 0 of the BottomNavigationView is its menu view, whose children are the individual
        // item views used by the receiver below.
        val bottomNavigationMenuView = navView.getChildAt(0) as BottomNavigationMenuView
        // Inflated with attachToRoot false, so the badge is not on screen yet; the receiver
        // attaches it later.
        viewNotificationsCount = LayoutInflater.from(this)
            .inflate(R.layout.view_menu_new_posts, bottomNavigationMenuView, false)
        tvNotificationsCount = viewNotificationsCount.findViewById(R.id.tvNotificationsCount)
        // The parent check inside onReceive keeps repeated broadcasts from adding the same badge
        // view twice.
        MsgReciever = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "nearest_story") {
                    // Index 1 is the second item view in the bottom menu. The badge layout is
                    // attached there on the first nearest_story broadcast.
                    val itemView = bottomNavigationMenuView.getChildAt(1) as BottomNavigationItemView
                    tvNotificationsCount.visibility = View.VISIBLE
                    if (viewNotificationsCount.parent == null) itemView.addView(viewNotificationsCount)
                }
            }
        }
    }

    @SuppressLint("LogNotTimber")
    override fun onResume() {
        super.onResume()
        active = true
        // register messages receiver
        val ifilter = IntentFilter()
        ifilter.addAction("nearest_story")
        // A new filter is built on every resume; it matches only the nearest_story action checked
        // in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(MsgReciever, ifilter)
    }

    @SuppressLint("LogNotTimber")
    override fun onPause() {
        super.onPause()
        active = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
    }

    @SuppressLint("LogNotTimber")
    override fun onStop() {
        super.onStop()
        active = false
        // Repeats the onPause work so that active and the receiver registration are also cleared
        // when the activity stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
    }

    /**
     * First press: set the flag, show a toast and post a reset after 2000 ms. A second press
     * before the reset runs calls super and then finishAffinity, closing this activity and the
     * ones below it in the task.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finishAffinity()
            return
        }
        doubleBackToExitPressedOnce = true
        CommonUtil.makeToast(this, getString(R.string.please_click_back_again_to_exit))
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    // listeners
    private val mOnBottomNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // Every tab first disables all navigation items. Nothing in this class re-enables
                // them, so callers must invoke enableBottomNav, for example after a fragment
                // finishes loading.
                R.id.navigation_messages -> {
                    disableBottomNav()
                    replaceFragment(MessagesFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_posts -> {
                    disableBottomNav()
                    replaceFragment(PostsFragment())
                    // Opening the posts tab hides the badge text, although the badge view itself
                    // stays attached to the item.
                    tvNotificationsCount.visibility = View.GONE
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_profile -> {
                    disableBottomNav()
                    replaceFragment(ProfileFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_share -> {
                    disableBottomNav()
                    replaceFragment(ShareFragment())
                    return@OnNavigationItemSelectedListener true
                }
            }
            // Item ids not listed above return false, so the bar does not mark them as selected.
            false
        }

    // replace fragment
    private fun replaceFragment(destFragment: Fragment) {
        // First get FragmentManager object.
        val fragmentManager = supportFragmentManager

        // Begin Fragment transaction.
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Replace the layout holder with the required Fragment object.
        fragmentTransaction.replace(R.id.content, destFragment)
        // Every switch, including a repeat of the same tab, adds an unnamed back stack entry.
        fragmentTransaction.addToBackStack(null)
        // Commit the Fragment replace action.
        fragmentTransaction.commit()
    }

    /**
     * Walks the menu by index and re-enables every item, undoing disableBottomNav.
     */
    fun enableBottomNav() {
        val navView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val menu = navView.menu
        var i = 0
        val size = menu.size()
        while (i < size) {
            val item = menu.getItem(i)
            item.isEnabled = true
            i++
        }
    }

    private fun disableBottomNav() {
        val navView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val menu = navView.menu
        var i = 0
        val size = menu.size()
        while (i < size) {
            val item = menu.getItem(i)
            item.isEnabled = false
            i++
        }
    }

    /**
     * Builds a titleless, full-width dialog with a transparent background. The photo choice hands
     * off to the camera-only image picker, whose result is matched by ImagePicker.shouldHandle.
     * The video choice starts the system capture intent with request code 2020.
     */
    private fun pickImages() {
        main = true
        from = "camera"
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_camera)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvPhoto = dialog.findViewById<TextView>(R.id.tvPhoto)
        val tvVideo = dialog.findViewById<TextView>(R.id.tvVideo)
        tvPhoto.setOnClickListener {
            fileType = "image"
            ImagePickerCameraOnly().start(this@MainActivity)
            dialog.dismiss()
        }
        tvVideo.setOnClickListener {
            fileType = "video"
            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // The limit is in seconds; 10 matches the 10-second cap applied to videos coming back
            // from the video picker.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
            // These flags let the capture app read and write any URI passed with the intent.
            takeVideoIntent
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(takeVideoIntent, 2020)
            dialog.dismiss()
        }
        dialog.show()
    }

    @SuppressLint("LogNotTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker branch runs only while main is true, which pickImages sets; the video picker
        // branch requires main to be false, so the flag decides which of the two can handle a result.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data) && main) {
            val image = ImagePicker.getFirstImageOrNull(data)
            // CreateStoryActivity is started only when the picked image has a path, using the
            // fileType and from values set in the dialog.
            if (image.path != null) CreateStoryActivity.startActivity(this, fileType, image.path, from)
        } else if (requestCode == 2020 && resultCode == Activity.RESULT_OK) {
            // For code 2020 the result data carries the recorded video's content URI, which
            // FileUtils.getPath turns into a file path.
            val videoUri = data!!.data

            val videoPath = FileUtils.getPath(mContext, videoUri!!)
            CreateStoryActivity.startActivity(
                this, fileType, videoPath, from
            )
        } else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && !main) {
            val vPaths = data!!.getStringArrayListExtra("EXTRA_VIDEO_PATH")
            // Only the first path in the list is used; any further selections are ignored.
            if (vPaths!![0] != null) {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(vPaths[0])
                // duration in milliseconds
                val time =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // Integer division truncates the value. For example, 12500 ms becomes 12 s, which
                // is over the limit and shows the big_video toast, while 10999 ms becomes 10 s and
                // is accepted.
                val timeInSeconds: Long = (time.toLong()) / 1000
                retriever.release()
                if (timeInSeconds > 10) CommonUtil.makeToast(this, getString(R.string.big_video))
                else CreateStoryActivity.startActivity(mContext as AppCompatActivity, "video", vPaths[0], "gallery")
            }
        } else if (requestCode == 2010 && resultCode == Activity.RESULT_OK && data != null) {
            val image = ImagePicker.getFirstImageOrNull(data)
            CreateStoryActivity.startActivity(mContext as AppCompatActivity, "image", image.path, "gallery")

        }
        // super runs for every result, including ones already handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
