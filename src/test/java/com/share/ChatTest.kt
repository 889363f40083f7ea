/*
 * Checks the messages tab, the chat screen and the video player under Robolectric against
 * TestServer, which also plays the other user. Messages are posted directly through the API with a
 * user's token. Each test then compares the screen's RecyclerView against the server's history,
 * which comes back newest first while the chat lists oldest first. Image and video sends feed a
 * small file in the app cache to the picker's result, then download the stored message URL to
 * compare the bytes. Failure cases run inside withFailingGateway or after the other user blocks
 * the sender.
 */
package com.share

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.share.ProfileSteps.showsSoon
import com.share.ui.chat.ChatActivity
import com.share.ui.chat.ChatAdapter
import com.share.ui.chat.playVideo.PlayVideoActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.fragments.messages.MessagesFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** The messages tab, the chat screen (history, text, image, video, reload) and the video player. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @Before fun setUp() = setUpApp()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Posts as from, using from's token, to the chat addressed by to's id, so the message appears
     * in both users' conversation.
     */
    private fun text(from: JsonObject, to: JsonObject, message: String) =
        TestServer.call("POST", "chats/${to.id()}", mapOf("message_type" to "text", "message" to message), from.token())

    /** The conversation as the server holds it, newest first. */
    private fun history(me: JsonObject, other: JsonObject) =
        TestServer.call("GET", "chats/${other.id()}", token = me.token()).second.getAsJsonArray("data").map { it.asJsonObject }

    private fun openChat(me: JsonObject, other: JsonObject): ChatActivity {
        // Signs me in before the screen is built, so it loads the conversation as me.
        signIn(me)
        return Robolectric.buildActivity(ChatActivity::class.java,
            Intent(app, ChatActivity::class.java).putExtra("userId", other.id())).setup().get()
    }

    private fun ChatActivity.send(message: String) {
        findViewById<EditText>(R.id.etMessage).setText(message)
        findViewById<View>(R.id.imvSend).performClick()
    }

    /** Attach -> photo/video option -> the picker's result carrying a small real file. */
    private fun ChatActivity.attach(option: Int, code: Int, key: String, file: File) {
        // The attach dialog offers the photo and video options. The newest dialog is the one just
        // opened.
        findViewById<View>(R.id.imvAttach).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        val picker = shadowOf(this).nextStartedActivityForResult
        // The picker request must carry the code the screen expects back, or receiveResult would
        // not match it.
        assertEquals(code, picker.requestCode)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(key, arrayListOf(file.path)))
    }

    /**
     * Writes the bytes to a file in the app cache, so the upload reads real content.
     */
    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * Returns null until a MessagesFragment with a view sits in R.id.content, which is why callers
     * poll with a default.
     */
    private fun messagesList(main: MainActivity): RecyclerView? =
        (main.supportFragmentManager.findFragmentById(R.id.content) as? MessagesFragment)?.view?.findViewById(R.id.rvRecycler)

    private fun openMessagesTab(me: JsonObject): MainActivity {
        signIn(me)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("flag", "share")).setup().get()
        // Setting selectedItemId runs the navigation selection, which shows the messages tab.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_messages
        return main
    }

    @Test fun messagesTabListsConversationsAndOpensChat() {
        val me = TestServer.newUser()
        val other = TestServer.newUser()
        // Gives me one conversation, whose row shows the other user's username and the last
        // message.
        text(other, me, "hello from other")
        val main = openMessagesTab(me)
        idleUntil { (messagesList(main)?.childCount ?: 0) > 0 }
        val row = messagesList(main)!!.getChildAt(0)
        assertEquals(listOf(other.get("username").asString, "hello from other"), texts(row).take(2))

        row.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next.component?.className)
        // Builds the chat from the intent the row click started, so it opens with whatever extras
        // the row sets.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, next).setup().get()
        idleUntil { chat.shows("hello from other") }
    }

    /** Under a gateway's error page the messages tab shows a general message; without conversations, its empty state. */
    @Test fun messagesTabWithoutConversationsShowsNoItem() {
        val me = TestServer.newUser()
        withFailingGateway {
            // Under the failing gateway the tab shows the general message. The second open then
            // reaches the server and finds no conversations.
            val failed = openMessagesTab(me)
            idleUntil { failed.shows("Something went wrong, please try again") }
        }
        val main = openMessagesTab(me)
        idleUntil { main.findViewById<View>(R.id.layNoItem)?.visibility == View.VISIBLE }
        // With no conversations, the list is hidden while the empty layout shows.
        assertEquals(View.GONE, messagesList(main)!!.visibility)
    }

    @Test fun chatLoadsHistorySendsTextImageVideoAndReloadsOnBroadcast() {
        val me = TestServer.newUser()
        val other = TestServer.newUser()
        text(other, me, "hi")
        text(me, other, "hey you")
        val chat = openChat(me, other)
        val rv = chat.findViewById<RecyclerView>(R.id.rvRecycler)
        idleUntil { rv.childCount == 2 }
        // oldest first; own message on the "current" (end) side
        val rows = (0 until 2).map { rv.getChildAt(it) as LinearLayout }
        assertEquals(listOf("hi", "hey you"), rows.map { it.findViewById<TextView>(R.id.tvMessage).text.toString() })
        // The mask keeps only the start/end bits of each row's gravity, so vertical gravity does
        // not affect the comparison.
        assertEquals(listOf(Gravity.START, Gravity.END), rows.map { it.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK })

        chat.send("how are you")
        idleUntil { rv.adapter!!.itemCount == 3 }
        // A successful send clears the input field.
        assertEquals("", chat.findViewById<EditText>(R.id.etMessage).text.toString())
        assertEquals("how are you", history(me, other)[0].get("message").asString)

        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        chat.attach(R.id.tvPhoto, 42141, "EXTRA_IMAGE_PATH", file("pic.png", png))
        // The image upload adds a fourth item, and the server's newest message must be of type
        // image.
        idleUntil { rv.adapter!!.itemCount == 4 }
        val image = history(me, other)[0]
        assertEquals("image", image.get("message_type").asString)
        // Downloading the stored URL must give back exactly the bytes that were written to the
        // file.
        assertArrayEquals(png, URL(image.get("message").asString).readBytes())

        val mp4 = byteArrayOf(0, 0, 0, 0x18, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte())
        chat.attach(R.id.tvVideo, 53213, "EXTRA_VIDEO_PATH", file("clip.mp4", mp4))
        idleUntil { rv.adapter!!.itemCount == 5 }
        val video = history(me, other)[0]
        assertEquals("video", video.get("message_type").asString)
        assertArrayEquals(mp4, URL(video.get("message").asString).readBytes())
        // The send button is visible again once the upload is done.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.imvSend).visibility)
        // Position 4 is the fifth item, the video. The wait lets the list bind that row before it
        // is clicked.
        idleUntil { rv.findViewHolderForAdapterPosition(4) != null }
        rv.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val play = shadowOf(chat).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, play.component?.className)
        assertEquals(video.get("message").asString, play.getStringExtra("video"))

        // The server gets the new message first. The local broadcast then makes the open chat
        // reload and pick it up.
        text(other, me, "pushed")
        LocalBroadcastManager.getInstance(chat).sendBroadcast(Intent("new_chat_message"))
        idleUntil { rv.adapter!!.itemCount == 6 }
        // The adapter data is oldest first, so the pushed message is last.
        assertEquals("pushed", (rv.adapter as ChatAdapter).data.last().message)
    }

    @Test fun emptyChatSendsFirstMessageAndShowsServerError() {
        val me = TestServer.newUser()
        val other = TestServer.newUser()
        val chat = openChat(me, other)
        // A chat with no history shows its empty-content view.
        idleUntil { chat.findViewById<View>(R.id.tvNoContent).visibility == View.VISIBLE }

        // the first message reloads the (empty) list instead of appending
        chat.send("first")
        idleUntil { chat.findViewById<RecyclerView>(R.id.rvRecycler).childCount == 1 }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.tvNoContent).visibility)

        // The other user blocks me, so the server refuses my next message.
        TestServer.call("POST", "users/${me.id()}/block", token = other.token())
        chat.send("second")
        idleUntil { chat.shows("You can't message this user.") }
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.imvSend).visibility)
        // The refused message was not stored, and the send button came back.
        assertEquals(1, history(me, other).size)
        withFailingGateway {
            chat.send("third")
            chat.showsSoon("Something went wrong, please try again")
        }
    }

    @Test fun playVideoPlaysChatVideoAndCloses() {
        // Points at a file served from TestServer.baseUrl, so the player gets an address it can
        // open.
        val url = TestServer.baseUrl + "files/chat1.mp4"
        val chat = openChat(TestServer.newUser(), TestServer.newUser())
        PlayVideoActivity.startActivity(chat, url)
        // Builds the player from the intent that startActivity recorded.
        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val video = player.findViewById<View>(R.id.andExoPlayerView) as android.view.ViewGroup
        // The player view's first child is a VideoView, which must have been given the passed URL.
        assertEquals(url, shadowOf(video.getChildAt(0) as VideoView).videoURIString)

        player.findViewById<View>(R.id.imvClose).performClick()
        // The close button finishes the player.
        assertTrue(player.isFinishing)
    }
}
