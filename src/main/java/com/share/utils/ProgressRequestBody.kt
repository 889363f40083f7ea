package com.share.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLConnection
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A file upload body that reports how much of file has been written. Its content type follows
 * the file name (image/jpeg, video/mp4, ...).
 */
class ProgressRequestBody(private val file: File, private val listener: UploadCallbacks) : RequestBody() {

    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    override fun contentType(): MediaType? =
        (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    /**
     * okhttp may call this more than once, and each call reports from 0 to 100 again.
     */
    override fun writeTo(sink: BufferedSink) {
        val fileLength = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var uploaded = 0L
        try {
            FileInputStream(file).use { input ->
                var read = input.read(buffer)
                while (read != -1) {
                    uploaded += read
                    sink.write(buffer, 0, read)
                    listener.onProgressUpdate((100 * uploaded / fileLength).toInt())
                    read = input.read(buffer)
                }
            }
        } catch (e: IOException) {
            listener.onError()
            throw e
        }
        listener.onFinish()
    }
}
