/*
 * Shows a message as a long toast using a custom layout. makeToast inflates the layout, puts the
 * message into its text view, and shows a new Toast built from it.
 */
package com.share.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.share.R

class Toaster(internal var mContext: Context) : Toast(mContext) {

    fun makeToast(message: String) {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val toastlayout = inflater.inflate(R.layout.toast_custom_layout, null)
        val toastmessage = toastlayout.findViewById<TextView>(R.id.tv_toast_message)
        val toast = Toast(mContext)
        toastmessage.text = message
        toast.view = toastlayout
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }
}
