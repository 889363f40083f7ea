package com.share.app

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.share.R
import com.share.fcm.MyFirebaseInstanceIDService

/**
 * The application: keeps the application context for code that has none (RetroWeb), and sets up
 * Firebase and the Facebook SDK once per process.
 */
class AppController : Application() {

    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        // Firebase starts from the google_services values (placeholder ids: it can't be reached here).
        MyFirebaseInstanceIDService.getToken(this)
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id))
            FacebookSdk.sdkInitialize(applicationContext)
        }
    }
}
