// Stand-in for net.alhazmy13.mediapicker ImagePicker (not served by any registry here): picks an image; its path comes back under EXTRA_IMAGE_PATH with code 42141.
package net.alhazmy13.mediapicker.Image

import android.app.Activity
import net.alhazmy13.mediapicker.PickerActivity

class ImagePicker {

    enum class Mode { GALLERY, CAMERA_AND_GALLERY }

    enum class Directory { DEFAULT }

    class Builder(private val activity: Activity) {
        private var mode = Mode.GALLERY

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun directory(directory: Directory) = this

        // Only single images are picked.
        fun allowMultipleImages(allow: Boolean) = this

        fun enableDebuggingMode(debug: Boolean) = this

        fun build() = activity.startActivityForResult(
            PickerActivity.intent(activity, "image/*", mode == Mode.CAMERA_AND_GALLERY, true, EXTRA_IMAGE_PATH),
            IMAGE_PICKER_REQUEST_CODE
        )
    }

    companion object {
        const val IMAGE_PICKER_REQUEST_CODE = 42141
        const val EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH"
    }
}
