// Stand-in for com.esafirm.imagepicker ImagePickerCameraOnly (not served by any registry here): takes one photo with the system camera and returns its file path.
package com.esafirm.imagepicker.features.cameraonly

import android.app.Activity
import com.esafirm.imagepicker.features.ImagePicker
import net.alhazmy13.mediapicker.PickerActivity

class ImagePickerCameraOnly {

    fun start(activity: Activity, requestCode: Int = ImagePicker.RC_IMAGE_PICKER) = activity.startActivityForResult(
        PickerActivity.intent(activity, "image/*", true, false, ImagePicker.EXTRA_SELECTED_IMAGES),
        requestCode
    )
}
