// Stand-in for com.esafirm.imagepicker ImagePicker (not served by any registry here): picks one image through the system picker and returns its file path.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.model.Image
import net.alhazmy13.mediapicker.PickerActivity

class ImagePicker private constructor(private val fragment: Fragment) {

    private var showCamera = true

    // Settings of the library's own picker screen; the system picker used here has none of them.
    fun folderMode(folderMode: Boolean) = this
    fun toolbarFolderTitle(title: String) = this
    fun toolbarImageTitle(title: String) = this
    fun toolbarArrowColor(color: Int) = this
    fun includeVideo(include: Boolean) = this
    fun single() = this
    fun limit(limit: Int) = this
    fun theme(theme: Int) = this
    fun enableLog(enable: Boolean) = this

    // true offers the camera beside the gallery.
    fun showCamera(show: Boolean) = apply { showCamera = show }

    fun start(requestCode: Int = RC_IMAGE_PICKER) = fragment.startActivityForResult(
        PickerActivity.intent(fragment.requireContext(), "image/*", showCamera, true, EXTRA_SELECTED_IMAGES),
        requestCode
    )

    companion object {
        internal const val RC_IMAGE_PICKER = 553
        internal const val EXTRA_SELECTED_IMAGES = "selectedImages"

        fun create(fragment: Fragment) = ImagePicker(fragment)

        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) =
            resultCode == Activity.RESULT_OK && requestCode == RC_IMAGE_PICKER && data != null

        // Callers assign the result to a non-null Image, so a result without a picked path throws here.
        fun getFirstImageOrNull(data: Intent?): Image =
            Image(data!!.getStringArrayListExtra(EXTRA_SELECTED_IMAGES)!![0])
    }
}
