package com.share.utils

import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.share.models.BaseResponse
import com.share.utils.views.Toaster
import java.io.IOException
import java.net.SocketTimeoutException

class CommonUtil {

    companion object {

        private const val TAG = "CommonUtil"

        fun PrintLogE(print: String) {
            Log.e(TAG, print)
        }

        /**
         * Shows message in the app's toast layout. A null message shows nothing.
         */
        fun makeToast(context: Context, message: String?) {
            if (message != null)
                Toaster(context).makeToast(message)
        }

        fun makeToast(context: Context, message: Int) {
            Toaster(context).makeToast(context.getString(message))
        }

        /**
         * Shows message at the bottom of view's screen; both colors are color resources.
         */
        fun showSnackBar(context: Context, view: View, message: String, textColor: Int, bgColor: Int) {
            val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(ContextCompat.getColor(context, bgColor))
            snackbar.setTextColor(ContextCompat.getColor(context, textColor))
            snackbar.show()
        }

        /**
         * Tells the user why a request got no reply. SocketTimeoutException is an IOException,
         * so it is checked first.
         */
        fun handleException(context: Context, t: Throwable) {
            PrintLogE("handleException: $t")
            when (t) {
                is SocketTimeoutException -> makeToast(context, "The server did not answer in time, please try again")
                is IOException -> makeToast(context, "No internet connection")
                is JsonParseException -> makeToast(context, "Unexpected reply from the server")
                else -> makeToast(context, "Something went wrong, please try again")
            }
        }

        /**
         * The message of a non-2xx reply's body; a body that is not BaseResponse JSON, or has no
         * message, gives a general one.
         */
        fun errorMessage(errorBody: String): String =
            try { Gson().fromJson(errorBody, BaseResponse::class.java)?.message } catch (e: JsonParseException) { null }
                ?: "Something went wrong, please try again"
    }
}
