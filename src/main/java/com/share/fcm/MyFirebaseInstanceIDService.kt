/*
 * Initializes Firebase and asynchronously fetches this install's instance token, storing it in the
 * shared companion field deviceToken and logging it; until the success listener runs, any reader
 * of deviceToken still sees the initial placeholder value.
 */
package com.share.fcm

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId

class MyFirebaseInstanceIDService {

     companion object {

        private const val TAG = "FCM Service"

        var deviceToken = "token"

        public fun getToken(context: Context) {
            //Getting registration token
            FirebaseApp.initializeApp(context)

            val firebaseInstanceID = FirebaseInstanceId.getInstance()
            firebaseInstanceID.instanceId.addOnSuccessListener(OnSuccessListener { instanceIdResult ->
                deviceToken = instanceIdResult.token
                Log.e(TAG, deviceToken)
            })

        }
    }
}
