/*
 * Drives story creation end to end under Robolectric. A photo taken from the share tab's avatar,
 * or a video picked from the gallery on the profile, returns to MainActivity as an activity
 * result, and Main then starts CreateStoryActivity. send builds that screen from the recorded
 * intent, taps send, picks the audience in the newest dialog and waits for the shared toast. The
 * server is then checked through TestServer: the story list, the bytes behind file_url, and what a
 * new follower at the same spot sees.
 */
package com.share

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.view.View
import com.google.gson.JsonObject
import com.share.ui.creatgeStory.CreateStoryActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.fragments.share.ShareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/** A picked image or video goes through CreateStoryActivity to the server and is listed. */
@RunWith(RobolectricTestRunner::class)
class CreateStoryTest {
    @Before fun setUp() = setUpApp()

    /**
     * A getter, so each use fetches the application of the running test instead of one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only the newest dialog is searched, so the dialog holding id must be the last one shown.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /** Sends the story from the create screen the pick opened, shared as the sheet's option (rbAll / rbNear). */
    private fun send(from: Activity, option: Int): CreateStoryActivity {
        // The pick leaves CreateStoryActivity's intent as the next started activity of from;
        // reading it consumes it, and building from it keeps every extra the pick set.
        val create = Robolectric.buildActivity(CreateStoryActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // Two seconds of looper time let delayed work the screen posted run before send is tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        create.findViewById<View>(R.id.imvSend).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        click(option)
        // Returning only after the success toast means the server holds the story before callers
        // query it.
        waitFor { latestToast() == "Your story has been shared." }
        return create
    }

    /** The ids of my stories a nearby follower sees in the followers list of that type. */
    private fun followerSees(me: JsonObject, at: Double, type: String?): List<Int> {
        // The follower gets at for both arguments, the same value the list below is queried with
        // as lat and lng.
        val follower = TestServer.newUser(at, at)
        TestServer.call("POST", "users/${me.id()}/follow", token = follower.token())
        return TestServer.call("GET", "stories/followers", mapOf("type" to type, "lat" to at, "lng" to at), follower.token())
            .second.getAsJsonArray("data").map { it.asJsonObject.get("id").asInt }
    }

    /**
     * Written as the photo file; tests compare downloaded files to these bytes.
     */
    private val shotBytes = byteArrayOf(-119, 80, 78, 71)

    /** Takes a photo from the share tab's own avatar: the camera's picture comes back to Main. */
    private fun pickPhoto(main: Activity) {
        main.findViewById<View>(R.id.circleImageView).performClick()
        click(R.id.tvPhoto)
        val shot = File(app.cacheDir, "shot.png").apply { writeBytes(shotBytes) }
        // selectedImages carries the file path back to Main, which then starts the create screen
        // that send reads.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectedImages", arrayListOf(shot.path)))
    }

    @Test fun cameraImageFromMainIsSharedPublicAndListed() {
        val at = spot()
        val me = TestServer.newUser()
        signIn(me)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val main = startMain(at)
        pickPhoto(main)
        val create = send(main, R.id.rbAll)

        val next = Robolectric.buildActivity(MainActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()
        val share = next.supportFragmentManager.findFragmentById(R.id.content) as ShareFragment
        waitFor { share.stories.isNotEmpty() }
        val story = share.stories[0]
        assertEquals(me.id(), story.user.id)
        // Zero because the story was posted from at, the spot Main was started with.
        assertEquals(0f, story.distance)
        assertEquals(listOf(story.id), followerSees(me, at, null))
        assert(URL(story.file_url).readBytes().isNotEmpty())
    }

    /** A file stands where the snapshot folder goes, so no snapshot is written: the picked photo itself is uploaded, sent after the snapshot or before it. */
    @Test fun unwritableSnapshotUploadsThePickedPhoto() {
        val me = TestServer.newUser()
        signIn(me)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // deleteRecursively clears whatever was there, then writeText leaves a plain file named
        // share, so no folder can be made at that path.
        File(Environment.getExternalStorageDirectory(), "share").apply { parentFile!!.mkdirs(); deleteRecursively() }.writeText("")
        fun uploaded() = TestServer.call("GET", "users/${me.id()}/stories", token = me.token()).second
            .getAsJsonArray("data").map { URL(it.asJsonObject.get("file_url").asString).readBytes().toList() }
        val main = startMain(spot())
        pickPhoto(main)
        send(main, R.id.rbAll)
        assertEquals(listOf(shotBytes.toList()), uploaded())

        pickPhoto(main)
        // Unlike send, nothing idles the looper before the tap and the toast is not awaited, so
        // completion is checked by the story count.
        val create = Robolectric.buildActivity(CreateStoryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        create.findViewById<View>(R.id.imvSend).performClick()
        click(R.id.rbAll)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        waitFor { uploaded().size == 2 }
        assertEquals(listOf(shotBytes.toList(), shotBytes.toList()), uploaded())
    }

    @Test fun galleryVideoFromProfileIsSharedNearestAndLongOnesRefused() {
        val at = spot()
        val me = TestServer.newUser()
        signIn(me)
        val main = startMain(at, "edit")
        fun pick(ms: String) {
            // The clip's text is its duration, so the download at the end shows which clip was
            // shared.
            val clip = File(app.cacheDir, "clip$ms.mp4").apply { writeText(ms) }
            // The shadow retriever reports this duration for the clip's path.
            ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms)
            main.findViewById<View>(R.id.imvMaskPluss).performClick()
            click(R.id.tvVideo)
            click(R.id.tvGallery)
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        }
        pick("11000")
        assertEquals(main.getString(R.string.big_video), latestToast())
        // Null shows the refused clip never started CreateStoryActivity.
        assertNull(shadowOf(main).nextStartedActivity)
        pick("9000")
        send(main, R.id.rbNear)

        val story = TestServer.call("GET", "users/${me.id()}/stories", mapOf("lat" to at, "lng" to at), me.token())
            .second.getAsJsonArray("data")[0].asJsonObject
        assertEquals("video", story.get("file_type").asString)
        assertEquals(0.0, story.get("distance").asDouble, 0.0)
        assertEquals("9000", URL(story.get("file_url").asString).readText())
        assertEquals(listOf(story.get("id").asInt), followerSees(me, at, "nearest"))
    }
}
