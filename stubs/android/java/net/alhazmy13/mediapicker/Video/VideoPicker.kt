// Stand-in for net.alhazmy13.mediapicker VideoPicker (not served by any registry here): picks a video; its path comes back under EXTRA_VIDEO_PATH with code 53213.
package net.alhazmy13.mediapicker.Video

import android.app.Activity
import net.alhazmy13.mediapicker.PickerActivity

class VideoPicker {

    enum class Mode { GALLERY, CAMERA_AND_GALLERY }

    class Builder(private val activity: Activity) {
        private var mode = Mode.GALLERY

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun enableDebuggingMode(debug: Boolean) = this

        fun build() = activity.startActivityForResult(
            PickerActivity.intent(activity, "video/*", mode == Mode.CAMERA_AND_GALLERY, true, EXTRA_VIDEO_PATH),
            VIDEO_PICKER_REQUEST_CODE
        )
    }

    companion object {
        const val VIDEO_PICKER_REQUEST_CODE = 53213
        const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
    }
}
