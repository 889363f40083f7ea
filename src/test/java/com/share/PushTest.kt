/*
 * Hands data messages straight to MyFirebaseMessagingService.onMessageReceived and checks the
 * effect. Without a session no notification is posted; new_chat_message with no chat open posts
 * one whose content intent opens ChatActivity on that conversation, while another key opens
 * SplashActivity; with the chat open it shows the new message; nearest_story lights the posts
 * badge in Main. ChatActivity.active and MainActivity.active are statics, so setUp resets them and
 * each test destroys the screens it built.
 */
package com.share

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.share.fcm.MyFirebaseMessagingService
import com.share.ui.chat.ChatActivity
import com.share.ui.main.MainActivity
import com.share.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MyFirebaseMessagingService handed a data message as FCM would. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before fun setUp() {
        setUpApp()
        // screens left open by earlier tests in this JVM keep these statics set
        ChatActivity.active = false
        MainActivity.active = false
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A fresh service instance per push; the pairs become the message's data map.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The class a tap would start, read from the intent saved in the PendingIntent.
     */
    private fun Notification.opens() = shadowOf(contentIntent).savedIntent.component?.className

    @Test fun loggedOutPostsNothing() {
        // sender_data is present, so only the missing session keeps the notification from being
        // posted.
        push("key" to "new_chat_message", "title" to "New message", "body" to "hi", "sender_data" to "{\"id\":1}")
        assertTrue(notifications().isEmpty())
    }

    @Test fun chatMessageWithChatClosedNotifiesAndOpensThatChatOtherKeyOpensSplash() {
        val me = TestServer.newUser()
        val other = TestServer.newUser()
        // The message is stored before the push, so the chat opened from the notification has ping
        // to load.
        TestServer.call("POST", "chats/${me.id()}", mapOf("message_type" to "text", "message" to "ping"), other.token())
        signIn(me)
        push("key" to "new_chat_message", "title" to "New message", "body" to "ping",
            "sender_data" to "{\"id\":${other.id()},\"privacy\":\"public\"}")
        val n = notifications().single()
        assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("ping", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup()
        idleUntil { chat.get().shows("ping") }
        chat.pause().stop().destroy()

        push("key" to "new_follower", "title" to "Follow", "body" to "x")
        // single() needs exactly one notification present after both pushes.
        assertEquals(SplashActivity::class.java.name, notifications().single().opens())
    }

    @Test fun chatMessageWithChatOpenReloadsIt() {
        val me = TestServer.newUser()
        val other = TestServer.newUser()
        signIn(me)
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            Intent(app, ChatActivity::class.java).putExtra("userId", other.id())).setup()
        idleUntil { chat.get().findViewById<View>(R.id.tvNoContent).visibility == View.VISIBLE }
        TestServer.call("POST", "chats/${me.id()}", mapOf("message_type" to "text", "message" to "ping"), other.token())
        // No sender_data here: the open screen picks up ping from the server, where it was stored
        // just before.
        push("key" to "new_chat_message", "title" to "New message", "body" to "ping")
        idleUntil { chat.get().shows("ping") }
        chat.pause().stop().destroy()
    }

    @Test fun nearestStoryShowsBadgeOnMainUntilPostsOpened() {
        signIn(TestServer.newUser())
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("flag", "share")).setup()
        val nav = main.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The posts entry is the second child of the menu view inside the navigation bar; its
        // badge view is looked up within it.
        val postsItem = (nav.getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup
        push("key" to "nearest_story", "title" to "Stories", "body" to "near you")
        idleUntil { postsItem.findViewById<TextView>(R.id.tvNotificationsCount)?.visibility == View.VISIBLE }

        nav.selectedItemId = R.id.navigation_posts
        // The badge is gone as soon as the tab is selected, with no looper idling.
        assertEquals(View.GONE, postsItem.findViewById<TextView>(R.id.tvNotificationsCount).visibility)
        main.pause().stop().destroy()
    }
}
