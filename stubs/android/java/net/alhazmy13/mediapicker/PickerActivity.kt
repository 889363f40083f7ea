// Stand-in for the picker screen of net.alhazmy13.mediapicker (not served by any registry here): runs the system camera or gallery and returns the picked file's path.
package net.alhazmy13.mediapicker

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Transparent in-between screen: the caller starts it for result, it launches the system picker (or
 * camera, or asks which of the two), copies the chosen item into the cache dir and finishes with
 * a one-path string list under the extra key it was given.
 */
class PickerActivity : Activity() {

    // MediaStore entry the camera writes an image into; deleted once copied.
    private var captureUri: Uri? = null

    private val video get() = intent.getStringExtra(TYPE)!!.startsWith("video")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable(CAPTURE)
            return
        }
        when {
            !intent.getBooleanExtra(GALLERY, true) -> launch(true)
            !intent.getBooleanExtra(CAMERA, false) -> launch(false)
            else -> AlertDialog.Builder(this)
                .setItems(arrayOf("Camera", "Gallery")) { _, which -> launch(which == 0) }
                .setOnCancelListener { finish() }
                .show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CAPTURE, captureUri)
    }

    private fun launch(camera: Boolean) {
        val pick = when {
            !camera -> Intent(Intent.ACTION_GET_CONTENT).setType(intent.getStringExtra(TYPE))
            video -> Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            else -> {
                val values = ContentValues().apply { put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") }
                captureUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
        startActivityForResult(pick, PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data ?: captureUri
        val path = if (resultCode == RESULT_OK && uri != null) copy(uri) else null
        captureUri?.let { contentResolver.delete(it, null, null) }
        if (path != null) setResult(RESULT_OK, Intent().putStringArrayListExtra(intent.getStringExtra(KEY), arrayListOf(path)))
        finish()
    }

    // Copies the picked content into the cache dir; file URIs are used as they are.
    private fun copy(uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
            ?: if (video) "mp4" else "jpg"
        val file = File(cacheDir, "picked_${System.currentTimeMillis()}.$ext")
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }

    companion object {
        private const val TYPE = "type"
        private const val CAMERA = "camera"
        private const val GALLERY = "gallery"
        private const val KEY = "key"
        private const val CAPTURE = "capture"
        private const val PICK = 1

        // type is an image or video MIME pattern; camera / gallery say which sources to offer.
        fun intent(context: Context, type: String, camera: Boolean, gallery: Boolean, key: String): Intent =
            Intent(context, PickerActivity::class.java).putExtra(TYPE, type).putExtra(CAMERA, camera)
                .putExtra(GALLERY, gallery).putExtra(KEY, key)
    }
}
