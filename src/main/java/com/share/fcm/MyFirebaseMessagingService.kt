/*
 * Handles incoming push data messages: it reads the title, body and key fields, plays a sound and
 * stops if the user is logged out. Otherwise the key decides the target. When the matching screen
 * is active, a local broadcast is sent; when it is not, an intent for the chat or splash screen is
 * built. createNotification wraps that intent in a pending intent, sets up the high-importance
 * channel on Oreo and later, and posts the notification. The shared preference manager is assigned
 * in onMessageReceived before createNotification reads it, so that order must hold.
 */
package com.share.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.share.R
import com.share.models.chat.UserSettings
import com.share.preferences.LanguagePrefManager
import com.share.preferences.SharedPrefManager
import com.share.ui.chat.ChatActivity
import com.share.ui.main.MainActivity
import com.share.ui.splash.SplashActivity
import com.share.utils.AudioPlayer
import com.share.utils.CommonUtil
import com.share.utils.NotificationID

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Recreated on every received message; createNotification reads its vibration setting, so it
     * must be assigned first.
     */
    private lateinit var mSharedPrefManager: SharedPrefManager
    private lateinit var mBuilder: NotificationCompat.Builder
    private lateinit var notificationTitle: String
    private lateinit var notificationMessage: String
    private lateinit var mNotificationManager: NotificationManager
    private lateinit var notificationType: String
    private var notificationID: Int = 0
    internal var id: Int = 0
    private var mLanguagePrefManager: LanguagePrefManager? = null
    private var restaurantId: String? = null


    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "10001"

    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        mSharedPrefManager = SharedPrefManager(applicationContext)
        mLanguagePrefManager = LanguagePrefManager(applicationContext)

        CommonUtil.PrintLogE("CategoriesResponse :" + remoteMessage.data)

        if (!remoteMessage.data.isEmpty()) {
            CommonUtil.PrintLogE("data :" + remoteMessage.data["body"])
            CommonUtil.PrintLogE("data Json :" + Gson().toJson(remoteMessage.data))

        }

        val mediaPlayer = AudioPlayer()
        mediaPlayer.play(applicationContext, R.raw.notification)

        // Each value is read with toString on a nullable map entry, so a missing key becomes the
        // text "null" rather than failing; a message without a title is shown with "null" as its
        // title.
        notificationTitle = remoteMessage.data["title"].toString()
        notificationMessage = remoteMessage.data["body"].toString()
        notificationType = remoteMessage.data["key"].toString()
        restaurantId = remoteMessage.data["restaurant_id"].toString()

        // Starts as an empty intent that the branches below replace, except for nearest_story
        // while the main screen is active.
        var resultIntent: Intent = Intent()
        // Login is checked only after the sound has played, so a logged-out user hears the sound
        // but no notification is posted.
        if (!mSharedPrefManager.loginStatus){
            return
        }

        if (notificationType.equals("new_chat_message")) {
            // While the chat screen is open, only a local broadcast is sent and no notification
            // is posted.
            if (ChatActivity.active) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("new_chat_message"))
                return
            } else {
                val data = remoteMessage.data["sender_data"]

                // sender_data holds a JSON object that Gson maps to UserSettings; its id is passed
                // as the userId extra so ChatActivity opens that conversation.
                val userSettings = Gson().fromJson(data, UserSettings::class.java)
                resultIntent = Intent(this, ChatActivity::class.java)
                    .putExtra("userId", userSettings.id)
            }
        } else if (notificationType.equals("nearest_story")) {
            // Unlike the chat branch there is no return here, so after the broadcast execution
            // still reaches createNotification with the empty intent.
            if (MainActivity.active) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("nearest_story"))
            } else {
                resultIntent = Intent(this@MyFirebaseMessagingService,SplashActivity::class.java)
            }
        }else{
            // Every other key, including a missing one read as "null", opens the splash screen.
            resultIntent = Intent(this@MyFirebaseMessagingService,SplashActivity::class.java)
        }


        createNotification(notificationTitle, notificationMessage, resultIntent)

    }


    private fun createNotification(title: String, message: String, resultIntent: Intent) {

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for the same target
        // and replaces its extras, so a chat notification opens the most recent sender.
        val pendingIntent = PendingIntent.getActivity(
            this.application,
            0,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        mBuilder = NotificationCompat.Builder(this.application, NOTIFICATION_CHANNEL_ID)
        mBuilder.setSmallIcon(R.drawable.logo)
        mBuilder
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentIntent(pendingIntent)

        mNotificationManager =
                this.application.getSystemService(Context.NOTIFICATION_SERVICE)
                        as NotificationManager

        // If on Oreo then notification required a notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its vibration or light
            // settings, so the vibration preference read here takes effect only when channel 10001
            // is first created.
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "NOTIFICATION_CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(mSharedPrefManager.vibration)
            // The array alternates wait and vibrate durations in milliseconds, starting with a 100
            // ms wait before the first 200 ms vibration.
            channel.vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)

            mNotificationManager.createNotificationChannel(channel)
        }
        notificationID = NotificationID.id


        mNotificationManager.notify(Config.NOTIFICATION_ID, mBuilder.build())

    }


}
