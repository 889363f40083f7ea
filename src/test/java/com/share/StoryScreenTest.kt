/*
 * Drives the story screen and the story player against the stub API server. Each test seeds users,
 * stories and comments through TestServer.call and seedStory, then saves one user's session with
 * signIn. It opens a screen through Robolectric, clicks its views, and uses waitFor to let server
 * replies reach the main thread before asserting. Results are checked on screen and again by
 * asking the server. setUpApp must run before every test so that the server exists and the app's
 * Retrofit client is built afresh. Menus are driven by position through clickMenuItem, so the
 * assertions depend on the order of menu items.
 */
package com.share

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.share.models.main.share.ShareModel
import com.share.network.RetroWeb
import com.share.ui.chat.ChatActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.playStory.PlayStoryActivity
import com.share.ui.showStory.ShowEditStoryActivity
import com.share.ui.viewProfile.ViewProfileActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The story screen (comments, mentions, menus, user sheet, share) and playing stories. */
@RunWith(RobolectricTestRunner::class)
class StoryScreenTest {
    @Before fun setUp() = setUpApp()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume, so the screen asks for the story at once; callers
     * must wait for what it shows.
     */
    private fun open(storyId: Int): ShowEditStoryActivity = Robolectric.buildActivity(ShowEditStoryActivity::class.java,
        Intent(app, ShowEditStoryActivity::class.java).putExtra("storyId", storyId)).setup().get()

    /**
     * Reads the comment texts as the server lists them; the assertions below expect newest first.
     */
    private fun comments(story: Int, user: JsonObject) = TestServer.call("GET", "stories/$story/comments", token = user.token())
        .second.getAsJsonArray("data").map { it.asJsonObject.get("comment").asString }

    @Test fun ownStoryCommentsMentionsMenusAndShare() {
        val at = spot()
        val owner = TestServer.newUser(at, at)
        val other = TestServer.newUser(at, at)
        val name = other.get("username").asString
        val story = seedStory(owner, at)
        // Another user's comment, so the owner's story opens with exactly one row.
        TestServer.call("POST", "stories/$story/comments", mapOf("comment" to "nice"), other.token())
        signIn(owner)
        val screen = open(story)
        val rv = screen.findViewById<RecyclerView>(R.id.rvComments)
        waitFor { rv.count() == 1 }
        assertEquals(owner.get("username").asString, screen.findViewById<TextView>(R.id.tvUsername).text.toString())

        // Sharing hands the story's file_url from the server to the share intent as EXTRA_TEXT.
        screen.findViewById<View>(R.id.imvShare).performClick()
        val fileUrl = TestServer.call("GET", "stories/$story", token = owner.token()).second.getAsJsonObject("data").get("file_url").asString
        assertEquals(fileUrl, shadowOf(screen).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        val et = screen.findViewById<EditText>(R.id.etComment)
        val mentions = screen.findViewById<RecyclerView>(R.id.rvMention)
        // An "@" followed by a name asks for suggestions; both conditions are awaited because the
        // list is filled from a server reply.
        et.setText("hey @$name")
        waitFor { mentions.isShown && mentions.count() > 0 }
        mentions.row(0).performClick()
        // Picking a suggestion leaves a trailing space after the name, yet the comment stored at
        // 330 has none.
        assertEquals("hey @$name ", et.text.toString())
        screen.findViewById<View>(R.id.imvSend).performClick()
        waitFor { rv.count() == 2 }
        assertFalse(mentions.isShown)
        assertEquals(listOf("hey @$name", "nice"), comments(story, owner))

        // Row 0 is the newest comment, the one just sent; item 0 deletes it and leaves only
        // "nice", and item 1 then reports that remaining row.
        rv.row(0).findViewById<View>(R.id.imvEdit).performClick()
        clickMenuItem(0)
        waitFor { rv.count() == 1 }
        assertEquals(listOf("nice"), comments(story, owner))
        rv.row(0).findViewById<View>(R.id.imvEdit).performClick()
        clickMenuItem(1)
        waitFor { screen.shows("The comment has been reported, thank you.") }

        // A pull reloads the story and its comments; the menu keeps its one item.
        TestServer.call("POST", "stories/$story/comments", mapOf("comment" to "again"), other.token())
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.storySwipe)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { rv.count() == 2 }
        // After the reload the story menu must still hold one item, not a repeated set.
        assertEquals(1, screen.powerMenu.itemList.size)
        screen.findViewById<View>(R.id.imvMore).performClick()
        // On the owner's own story, item 0 deletes it; the screen then opens MainActivity, and the
        // server answers 404 for the story.
        clickMenuItem(0)
        waitFor { latestToast() == "The story has been deleted." }
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals(404, TestServer.call("GET", "stories/$story", token = owner.token()).first)
    }

    @Test fun othersStoryReportAndUserSheet() {
        val at = spot()
        val owner = TestServer.newUser(at, at)
        val me = TestServer.newUser(at, at)
        val commenter = TestServer.newUser(at, at)
        val story = seedStory(owner, at)
        TestServer.call("POST", "stories/$story/comments", mapOf("comment" to "theirs"), commenter.token())
        TestServer.call("POST", "stories/$story/comments", mapOf("comment" to "mine"), me.token())
        signIn(me)
        val screen = open(story)
        val rv = screen.findViewById<RecyclerView>(R.id.rvComments)
        waitFor { rv.count() == 2 }
        // The share button is not shown on another user's story.
        assertFalse(screen.findViewById<View>(R.id.imvShare).isShown)
        // Newest first puts "mine" at row 0; reporting one's own comment is refused with
        // can_not_report, checked right away with no wait.
        rv.row(0).findViewById<View>(R.id.imvEdit).performClick()
        clickMenuItem(1)
        assertEquals(screen.getString(R.string.can_not_report), latestToast())
        screen.findViewById<View>(R.id.imvMore).performClick()
        clickMenuItem(1)
        waitFor { latestToast() == "The story has been reported, thank you." }

        screen.findViewById<View>(R.id.imvUserImage).performClick()
        // The sheet is awaited until tvFollow exists, since its content comes from a server reply.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvFollow) != null }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(owner.get("username").asString, sheet.findViewById<TextView>(R.id.tvName).text.toString())
        val follow = sheet.findViewById<TextView>(R.id.tvFollow)
        assertEquals(screen.getString(R.string.follow), follow.text.toString())
        follow.performClick()
        waitFor { follow.text == screen.getString(R.string.unFollow) }
        // The label alone is not trusted; the server's is_follow confirms the follow before the
        // second click undoes it.
        assertTrue(TestServer.call("GET", "users/${owner.id()}", token = me.token()).second.getAsJsonObject("data").get("is_follow").asBoolean)
        follow.performClick()
        waitFor { follow.text == screen.getString(R.string.follow) }
        // A commenter's row opens that commenter's sheet; its name opens their profile.
        rv.row(1).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== sheet && ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvName) != null }
        val theirs = ShadowDialog.getLatestDialog()
        assertEquals(commenter.get("username").asString, theirs.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(commenter.get("fullname").asString, theirs.findViewById<TextView>(R.id.tvFullName).text.toString())
        theirs.findViewById<View>(R.id.tvName).performClick()
        val profile = with(ProfileSteps) { screen.started<ViewProfileActivity>() }
        waitFor { profile.findViewById<TextView>(R.id.tvName).text == commenter.get("username").asString }
        // The owner's sheet is still held, so its message button opens a chat whose userId is the
        // owner's id.
        sheet.findViewById<View>(R.id.tvMessage).performClick()
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals(owner.id(), chat.getIntExtra("userId", 0))
        // Blocking the owner sends the user to MainActivity, and the owner's story then answers
        // 404 for this user.
        sheet.findViewById<View>(R.id.block).performClick()
        waitFor { shadowOf(screen).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals(404, TestServer.call("GET", "stories/$story", token = me.token()).first)
    }

    /** A deleted story -> the server's message; left while loading -> no crash; an error page -> a general message. */
    @Test fun deletedStoryShowsServerMessage() {
        val me = TestServer.newUser()
        val story = seedStory(me, spot())
        TestServer.call("DELETE", "stories/$story", token = me.token())
        signIn(me)
        val screen = open(story)
        // The message shown is the server's own text for a deleted story.
        waitFor { screen.shows("Story not found.") }
        // Left before its reply arrives: the reply does not reach the destroyed screen.
        val calls = (RetroWeb.getClient().callFactory() as OkHttpClient).dispatcher
        // create() starts the load, and destroy() runs before the reply; the test fails only if
        // that late reply throws.
        Robolectric.buildActivity(ShowEditStoryActivity::class.java,
            Intent(app, ShowEditStoryActivity::class.java).putExtra("storyId", seedStory(me, spot()))).create().destroy()
        // After the calls finish, one more idle delivers their callbacks to the destroyed screen.
        idleUntil { calls.runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
        withFailingGateway {
            val failed = open(story)
            // The 502 HTML page cannot be parsed as the app's JSON, so the screen must show its
            // general message.
            waitFor { failed.shows("Something went wrong, please try again") }
        }
    }

    @Test fun playStoryStepsAndDeletesTheStoryShown() {
        val at = spot()
        val me = TestServer.newUser(at, at)
        // The user's stories list newest first, so the destructuring names them c, b, a in upload
        // order, and a is the last upload.
        val (c, b, a) = listOf("image", "video", "image").map { seedStory(me, at, type = it) }
        signIn(me)
        val data = TestServer.call("GET", "users/${me.id()}/stories", token = me.token()).second.getAsJsonArray("data")
        // The list is an ArrayList, which is Serializable, so it can be passed as the "stories"
        // extra.
        val list = Gson().fromJson(data, Array<ShareModel>::class.java).toCollection(ArrayList())
        assertEquals(listOf(a, b, c), list.map { it.id })
        val play = Robolectric.buildActivity(PlayStoryActivity::class.java,
            Intent(app, PlayStoryActivity::class.java).putExtra("stories", list)).setup().get()
        assertTrue(play.findViewById<View>(R.id.imvMore).isShown)
        // Prev on the first story keeps it; only B is a video.
        for ((tap, shown) in listOf(R.id.previous to 0, R.id.next to 1, R.id.next to 2, R.id.previous to 1, R.id.previous to 0, R.id.next to 1)) {
            play.findViewById<View>(tap).performClick()
            assertEquals(shown, play.storyIndex)
            assertEquals(shown == 1, play.findViewById<View>(R.id.andExoPlayerView).isShown)
        }
        play.findViewById<View>(R.id.imvMore).performClick()
        // Item 0 deletes the story shown, b, so the server then lists only a and c.
        clickMenuItem(0)
        waitFor { latestToast() == "The story has been deleted." }
        assertEquals(MainActivity::class.java.name, shadowOf(play).nextStartedActivity.component?.className)
        assertEquals(listOf(a, c), TestServer.call("GET", "users/${me.id()}/stories", token = me.token()).second
            .getAsJsonArray("data").map { it.asJsonObject.get("id").asInt })
    }
}
