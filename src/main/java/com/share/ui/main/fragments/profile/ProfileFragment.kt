/*
 * Runs the profile tab. It asks a presenter for the signed-in user's profile on start and on
 * pull-to-refresh, fills the header from the reply, and sends taps to the settings, info, posts
 * and language screens. Picking a new profile picture shows the image at once and hands its path
 * to the presenter, which answers through the View callbacks below. Story creation opens a
 * photo/video dialog and then a camera/gallery dialog. Images return under request code 2010 and
 * videos under 2015, and either result opens the story editor. Each result callback re-enables the
 * host's bottom navigation, and the presenter is released in onDestroyView.
 */
package com.share.ui.main.fragments.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.cameraonly.ImagePickerCameraOnly
import com.esafirm.imagepicker.model.Image
import com.share.R
import com.share.base.BaseFragment
import com.share.models.user.UserResponse
import com.share.ui.aboutApp.AboutAppActivity
import com.share.ui.contactUs.ContactUsActivity
import com.share.ui.creatgeStory.CreateStoryActivity
import com.share.ui.followUs.FollowUsActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.myPosts.MyPostsActivity
import com.share.ui.settings.SettingsActivity
import com.share.ui.splash.SplashActivity
import com.share.utils.CommonUtil
import com.share.utils.FileUtils
import com.share.utils.LanguageCode
import com.share.utils.LocaleHelper
import kotlinx.android.synthetic.main.fragment_profile.*
import java.io.File

class ProfileFragment : BaseFragment(), ProfileContract.View {

    /**
     * Created in initializeComponents, so it must exist before any listener fires or onDestroyView
     * runs.
     */
    lateinit var mPresenter: ProfilePresenter
    private var from = ""
    private var fileType = ""

    override fun isRecycle(): Boolean {
        return true
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_profile
    }

    override fun initializeComponents(view: View) {
        // The presenter is built first because the profile request and every listener below use
        // it.
        mPresenter = ProfilePresenter(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvSettings).setOnClickListener {
            SettingsActivity.startActivity(getMContext() as AppCompatActivity)
        }
        // The non-null assertion throws if no auth token is stored, so this screen expects a
        // signed-in user.
        mPresenter.getProfile(
            mSharedPrefManager.authToken!!,
            mSharedPrefManager.userData.id
        )
        profileSwipe.setColorSchemeColors(Color.parseColor("#E8b700"))
        // A refresh repeats the same request, and the result callbacks stop the spinner.
        profileSwipe.setOnRefreshListener {
            mPresenter.getProfile(
                mSharedPrefManager.authToken!!,
                mSharedPrefManager.userData.id
            )
        }
        // The chosen image comes back through the picker's default request code and is handled by
        // the first branch of onActivityResult.
        imvMask.setOnClickListener {
            pickImages()
        }
        tvAboutApp.setOnClickListener {
            AboutAppActivity.startActivity(getMContext() as AppCompatActivity)
        }
        tvContactUs.setOnClickListener {
            ContactUsActivity.startActivity(getMContext() as AppCompatActivity)
        }
        tvfollowUs.setOnClickListener {
            FollowUsActivity.startActivity(getMContext() as AppCompatActivity)
        }
        tvMyPosts.setOnClickListener {
            MyPostsActivity.startActivity(getMContext() as AppCompatActivity, mSharedPrefManager.userData.id)
        }
        // Starts the two-step dialog flow, and its result is handled under code 2010 or 2015 in
        // onActivityResult.
        imvMaskPluss.setOnClickListener {
            pickStoryMedia()
        }
        tvChangeLanguageText.setOnClickListener {
            // Toggle between Arabic and English, then restart from the splash screen
            if (LocaleHelper.getLanguage(getMContext()) == LanguageCode.AR.code || mLanguagePrefManager!!.appLanguage.equals(
                    "ar"
                )
            ) {
                // The app counts as Arabic if either the locale helper or the stored preference
                // says so, so both are switched together. The splash screen is started and
                // finishAffinity closes this task's activities, so the app starts again from
                // splash.
                LocaleHelper.setLocale(getMContext(), LanguageCode.EN.code)
                SplashActivity.startActivity(getMContext() as AppCompatActivity)
                mLanguagePrefManager!!.appLanguage = "en"
                (getMContext() as AppCompatActivity).finishAffinity()
            } else {
                LocaleHelper.setLocale(getMContext(), LanguageCode.AR.code)
                SplashActivity.startActivity(getMContext() as AppCompatActivity)
                mLanguagePrefManager!!.appLanguage = "ar"
                (getMContext() as AppCompatActivity).finishAffinity()
            }
        }
    }

    /**
     * The returned user replaces the stored one, and the picture is reloaded from the server URL
     * in place of the local file shown earlier.
     */
    override fun onUpdatePictureSuccess(response: UserResponse) {
        mSharedPrefManager.userData = response.data
        Glide.with(getMContext())
            .load(response.data.profile_image)
            .into(imvUser)
        CommonUtil.showSnackBar(
            getMContext(),
            profileParent,
            response.message,
            R.color.colorBlack,
            R.color.colorPrimary
        )
        (activity as MainActivity).enableBottomNav()
    }

    /**
     * Fills the header from the user in the response and stops the refresh spinner.
     */
    override fun onResponseSuccess(data: UserResponse) {
        profileSwipe.isRefreshing = false
        Glide.with(getMContext())
            .load(data.data.profile_image)
            .into(imvUser)
        tvName.text = data.data.fullname
        // With no city the address text keeps its old value. Otherwise it reads country and city
        // joined by a dot, for example "A.B".
        if (data.data.city!=null)
        tvAdress.text = data.data.city!!.country_name + "." + data.data.city!!.name
        // The counts are filled into the followers and following format strings.
        tvFollowers.text = String.format(getString(R.string.followres), data.data.follower_count)
        tvFollowing.text = String.format(getString(R.string.following), data.data.following_count)
        (activity as MainActivity).enableBottomNav()
    }

    override fun onResponseError(errorBody: String) {
        profileSwipe.isRefreshing = false
        // The error body's message is shown, or a general message when it has none.
        CommonUtil.showSnackBar(
            getMContext(),
            profileParent,
            CommonUtil.errorMessage(errorBody),
            R.color.colorBlack,
            R.color.colorPrimary
        )
        (activity as MainActivity).enableBottomNav()
    }

    /**
     * Used when the request itself fails rather than returning an error body.
     */
    override fun onResponseFailure(t: Throwable) {
        profileSwipe.isRefreshing = false
        CommonUtil.handleException(getMContext(), t)
        (activity as MainActivity).enableBottomNav()
    }

    /**
     * The null check skips the work once the synthetic view is gone. FLAG_NOT_TOUCHABLE blocks
     * touches on the whole activity window until hideProgress clears it.
     */
    override fun showProgress() {
        if (rel != null) {
            rel.visibility = View.VISIBLE
            (getMContext() as AppCompatActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    /**
     * Clears the touch block set by showProgress. While rel is null the flag stays set.
     */
    override fun hideProgress() {
        if (rel != null) {
            rel.visibility = View.GONE
            (getMContext() as AppCompatActivity).window
                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onDestroyView() {
        // The presenter is released before the view goes away.
        mPresenter.onDestroy()
        super.onDestroyView()
    }

    /**
     * Single-image pick with the camera allowed and video excluded. It is started with the
     * picker's default request code, which ImagePicker.shouldHandle recognises in
     * onActivityResult.
     */
    fun pickImages() {
        ImagePicker.create(this)
            .folderMode(true) // folder mode
            .toolbarFolderTitle(getString(R.string.select_image)) // folder selection title
            .toolbarImageTitle(getString(R.string.tap_to_select)) // image selection title
            .toolbarArrowColor(ContextCompat.getColor(getMContext(), R.color.colorPrimary))// Toolbar 'up' arrow color
            .includeVideo(false)
            .single() // single selection mode
            .limit(1) // max images can be selected
            .showCamera(true) // show camera or not
            .theme(R.style.ImagePickerTheme)
            .enableLog(false) // disabling log
            .start()

    }

    /**
     * Both dialogs use full width, wrap-content height and a transparent background.
     */
    private fun pickStoryMedia() {
        MainActivity.main = false
        from = "gallery"
        val dialog = Dialog(getMContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_camera)
        dialog.window?.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        val tvPhoto = dialog.findViewById<TextView>(R.id.tvPhoto)
        val tvVideo = dialog.findViewById<TextView>(R.id.tvVideo)
        // In the photo path the first dialog stays open under the source dialog, and both are
        // dismissed once camera or gallery is chosen.
        tvPhoto.setOnClickListener {
            fileType = "image"
            val sourceDialog = Dialog(getMContext())
            sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            sourceDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            sourceDialog.setCancelable(true)
            sourceDialog.setContentView(R.layout.dialog_camera2)
            sourceDialog.window?.setLayout(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT
            )
            val tvCamera = sourceDialog.findViewById<TextView>(R.id.tvCamera)
            val tvGallery = sourceDialog.findViewById<TextView>(R.id.tvGallery)


            tvCamera.setOnClickListener {

                // Camera capture is started on the hosting activity with code 2010, not on this
                // fragment.
                ImagePickerCameraOnly().start((getMContext() as AppCompatActivity), 2010)
                sourceDialog.dismiss()
                dialog.dismiss()

            }
            tvGallery.setOnClickListener {
                // The explicit code 2010 keeps this result apart from the profile-picture pick,
                // which uses the default code and is checked first in onActivityResult.
                ImagePicker.create(this)
                    .folderMode(true) // folder mode
                    .toolbarFolderTitle(getString(R.string.select_image)) // folder selection title
                    .toolbarImageTitle(getString(R.string.tap_to_select)) // image selection title
                    .toolbarArrowColor(
                        ContextCompat.getColor(
                            getMContext(),
                            R.color.colorPrimary
                        )
                    )// Toolbar 'up' arrow color
                    .includeVideo(false)
                    .single() // single selection mode
                    .limit(1) // max images can be selected
                    .showCamera(false) // show camera or not
                    .theme(R.style.ImagePickerTheme)
                    .enableLog(false) // disabling log
                    .start(2010)
                sourceDialog.dismiss()
                dialog.dismiss()
            }
            sourceDialog.show()
        }
        tvVideo.setOnClickListener {
            // In the video path the first dialog is dismissed before the source dialog opens.
            fileType = "video"
            dialog.dismiss()
            val sourceDialog = Dialog(getMContext())
            sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            sourceDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            sourceDialog.setCancelable(true)
            sourceDialog.setContentView(R.layout.dialog_camera2)
            sourceDialog.window?.setLayout(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT
            )
            val tvCamera = sourceDialog.findViewById<TextView>(R.id.tvCamera)
            val tvGallery = sourceDialog.findViewById<TextView>(R.id.tvGallery)
            tvCamera.setOnClickListener {
                sourceDialog.dismiss()
                val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // Asks the camera app to stop at 10 seconds, the same limit onActivityResult
                // checks.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
                takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startActivityForResult(takeVideoIntent, 2015)
            }
            tvGallery.setOnClickListener {
                sourceDialog.dismiss()

                // Gallery videos share code 2015 with camera videos, so both go through the same
                // duration check.
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "video/*"
                startActivityForResult(intent, 2015)
            }
            sourceDialog.show()
        }

        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The branch order matters: a profile-picture result must match shouldHandle before the
        // story codes are tested.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image: Image = ImagePicker.getFirstImageOrNull(data)
            val imagePath = image.path
            // The local file is shown at once, and the upload goes to the presenter as a PUT with
            // the file path.
            Glide.with(getMContext()).load(File(imagePath)).into(imvUser)
            mPresenter.updatePicture(
                mSharedPrefManager.authToken!!,
                "PUT",
                imagePath
            )
        } else if (requestCode == 2010) {
            // Story image from the camera or gallery: its path opens the story editor as an image.
            if (resultCode == Activity.RESULT_OK && data != null) {

                val image: Image = ImagePicker.getFirstImageOrNull(data)
                CreateStoryActivity.startActivity(
                    getMContext() as AppCompatActivity,
                    "image",
                    image.path,
                    "gallery",
                )

            }
        } else if (requestCode == 2015) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The video Uri is required, and its absence throws here.
                val uri = data.data!!
                // The Uri is turned into a file path so the metadata retriever can read the
                // duration.
                val videoPath = FileUtils.getPath(getMContext(), uri)
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(videoPath)
                // The duration comes back as milliseconds in text form and is parsed to a Long.
                val time =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                retriever.release()
                // Stories accept videos of at most 10 seconds
                if (time / 1000 > 10) {
                    // Integer division truncates. For example, 10999 ms gives 10 and passes, while
                    // 11000 ms gives 11 and shows the too-long message.
                    CommonUtil.makeToast(getMContext(), getString(R.string.big_video))
                } else {
                    CreateStoryActivity.startActivity(
                        getMContext() as AppCompatActivity,
                        "video",
                        videoPath,
                        "gallery",
                    )

                }
            }
        }
        // The base class is called after every branch, so it sees each result too.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
