package com.share.app

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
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
        // There is no google-services.json: the default app gets placeholder ids of the valid
        // shapes. Firebase can't be reached with them, so the token request simply never succeeds.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(
                this, FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("AIzaSyA00000000000000000000000000000000")
                    .setProjectId("share-local")
                    .setGcmSenderId("000000000000")
                    .build()
            )
        }
        MyFirebaseInstanceIDService.getToken(this)
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id))
            FacebookSdk.sdkInitialize(applicationContext)
        }
    }
}
