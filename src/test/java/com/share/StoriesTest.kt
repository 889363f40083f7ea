package com.share

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.share.models.main.share.ShareModel
import com.share.network.RetroWeb
import com.share.preferences.SharedPrefManager
import com.share.ui.main.MainActivity
import com.share.ui.main.fragments.share.ShareFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

private var lastSpot = -70.0

/** A place far from every other test's stories (2 degrees apart, beyond the 50 km "nearest" range). */
internal fun spot(): Double = (lastSpot + 2).also { lastSpot = it }

/** Uploads a story at (at, at) as CreateStoryInterActor does (query fields, multipart "file"); returns its id. */
internal fun seedStory(user: JsonObject, at: Double, interested: String = "public", type: String = "image"): Int {
    val url = TestServer.baseUrl + "stories?file_type=$type&interested_type=$interested&published_from=gallery&lat=$at&lng=$at"
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", "s.png", byteArrayOf(1, 2, 3).toRequestBody("image/png".toMediaType())).build()
    OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", "Bearer " + user.token()).post(body).build()).execute().close()
    return TestServer.call("GET", "users/${user.id()}/stories", token = user.token()).second
        .getAsJsonArray("data")[0].asJsonObject.get("id").asInt
}

/** Starts the main screen as its companion startActivity does; the session's location is (lat, lat). */
internal fun startMain(lat: Double, flag: String = ""): MainActivity = mainScreen(lat, flag).get()

/** startMain's screen with its controller, which can also close it. */
internal fun mainScreen(lat: Double, flag: String = ""): ActivityController<MainActivity> {
    SharedPrefManager(RuntimeEnvironment.getApplication()).setLocation(LatLng(lat, lat))
    return Robolectric.buildActivity(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("flag", flag)).setup()
}

/** idleUntil, letting the looper's clock run as well (layout frames, the screens' timers). */
internal fun waitFor(cond: () -> Boolean) = idleUntil { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); cond() }

/** Clicks item i of the PowerMenu last shown, through the list click listener the menu sets. */
internal fun clickMenuItem(i: Int) {
    ShadowLooper.idleMainLooper()
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        .findViewById<ListView>(com.skydoves.powermenu.R.id.power_menu_listView)
    list.performItemClick(list, i, 0)
}

internal fun RecyclerView.count() = adapter?.itemCount ?: 0

internal fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    waitFor { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The main screen's tabs, the nearby / newest grid and the followees' posts. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    @Before fun setUp() = setUpApp()

    private fun MainActivity.tab(id: Int) { findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id }
    private fun MainActivity.shareFragment() = supportFragmentManager.findFragmentById(R.id.content) as ShareFragment

    /** A user signed in through auth/social_login as the Google / Facebook sign-in does; such a user has no city. */
    private fun socialUser(): JsonObject = OkHttpClient().newCall(Request.Builder().url(TestServer.baseUrl + "auth/social_login")
        .post("""{"fullname":"Social","provider_type":"google","provider_id":"${TestServer.unique()}"}""".toRequestBody("application/json".toMediaType()))
        .build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data") }

    /** Runs the main looper until the app's client has no call running and their replies have been handed on. */
    private fun waitForReplies() {
        idleUntil { (RetroWeb.getClient().callFactory() as OkHttpClient).dispatcher.runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
    }

    /** Each tab loads from the API; the main screen closed within the share tab's first second; under a gateway's error page the profile and share tabs show a general message. */
    @Test fun tabsLoadFromApi() {
        val at = spot()
        val me = TestServer.newUser(at, at)
        val friend = TestServer.newUser(at, at)
        val story = seedStory(friend, at)
        TestServer.call("POST", "users/${friend.id()}/follow", token = me.token())
        TestServer.call("POST", "chats/${me.id()}", mapOf("message_type" to "text", "message" to "hi from friend"), friend.token())
        signIn(me)
        val main = startMain(at)
        waitFor { main.shareFragment().stories.firstOrNull()?.id == story }
        main.tab(R.id.navigation_posts)
        waitFor { main.findViewById<RecyclerView>(R.id.rvPosts)?.count() == 1 }
        main.tab(R.id.navigation_messages)
        waitFor { main.shows("hi from friend") }
        main.tab(R.id.navigation_profile)
        waitFor { main.shows(me.get("fullname").asString) }

        // closed within the share tab's first second: its timer must not run on
        mainScreen(at).pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        val error = "Something went wrong, please try again"
        withFailingGateway {
            for (tab in listOf(R.id.navigation_profile, R.id.navigation_share)) {
                main.tab(tab)
                waitFor { main.shows(error) }
                idleUntil { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); !main.shows(error) }
            }
        }
    }

    /** The grid by distance (a recycled row of a poster without a city shows none), paging, a story and the own avatar open; newest, scrolled before its reply; the location looked up once its prompt is granted. */
    @Test fun shareGridByDistanceAndDatePagesAndOpensStories() {
        val at = spot()
        val me = TestServer.newUser()
        val other = TestServer.newUser()
        val near = seedStory(other, at)
        seedStory(socialUser(), at + 0.25)
        val mine = (1..10).map { seedStory(me, at + 0.2) }
        signIn(me)
        val main = startMain(at)
        val share = main.shareFragment()
        val rv = main.findViewById<RecyclerView>(R.id.rvRecycler)
        waitFor { rv.count() == 10 }
        // nearest to the session's place first, though the server last saw this user elsewhere
        assertEquals(near, share.stories[0].id)
        rv.row(9)
        rv.scrollBy(0, 5000)
        waitFor { rv.count() > 10 }
        waitForReplies() // a next page that the scroll asked for as well
        val distances = share.stories.map { it.distance }
        assertEquals(distances.sorted(), distances)
        rv.row(0).performClick()
        assertEquals(near, shadowOf(main).nextStartedActivity.getIntExtra("storyId", 0))
        // scrolled five rows down, the story of the poster without a city (11th) gets a recycled row
        rv.scrollBy(0, 5 * rv.getChildAt(0).height)
        assertEquals("", rv.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<TextView>(R.id.tvCity).text.toString())
        main.findViewById<View>(R.id.imvProfileImage).performClick()
        @Suppress("UNCHECKED_CAST")
        val played = shadowOf(main).nextStartedActivity.getSerializableExtra("stories") as ArrayList<ShareModel>
        assertEquals(mine.reversed(), played.map { it.id })
        main.findViewById<View>(R.id.tvNewest).performClick()
        rv.scrollBy(0, 5000)
        waitFor { share.stories.firstOrNull()?.id == mine.last() }

        // the user grants the share tab's location prompt
        val prompt = shadowOf(main).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*prompt.requestedPermissions)
        main.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, IntArray(prompt.requestedPermissions.size))
        waitFor { SharedPrefManager(main).getLocation() != LatLng(at, at) }
    }

    /** Followees' shared and nearest posts with paging; a gateway error page -> a general message; the main screen closed while posts load. */
    @Test fun postsShowFolloweesSharedAndNearestWithPaging() {
        val at = spot()
        val me = TestServer.newUser(at, at)
        val friend = TestServer.newUser(at, at)
        signIn(me)
        val screen = mainScreen(at)
        val main = screen.get()
        waitFor { main.shareFragment().stories.isNotEmpty() || main.findViewById<View>(R.id.layNoItem).isShown }
        main.tab(R.id.navigation_posts)
        waitFor { main.findViewById<View>(R.id.tvNoContent).isShown }
        repeat(11) { seedStory(friend, at) }
        val nearest = seedStory(friend, at, interested = "nearest")
        seedStory(TestServer.newUser(at, at), at)
        TestServer.call("POST", "users/${friend.id()}/follow", token = me.token())
        val rv = main.findViewById<RecyclerView>(R.id.rvPosts)
        main.findViewById<View>(R.id.tvPosts).performClick()
        waitFor { rv.count() == 10 }
        rv.row(9)
        rv.scrollBy(0, 5000)
        waitFor { rv.count() == 11 }
        main.findViewById<View>(R.id.tvNear).performClick()
        waitFor { rv.count() == 1 }
        rv.row(0).performClick()
        assertEquals(nearest, shadowOf(main).nextStartedActivity.getIntExtra("storyId", 0))

        withFailingGateway {
            main.findViewById<View>(R.id.tvPosts).performClick()
            waitFor { main.shows("Something went wrong, please try again") }
        }
        // closed while posts load: their reply must reach nothing
        main.findViewById<View>(R.id.tvPosts).performClick()
        screen.pause().stop().destroy()
        waitForReplies()
    }
}
