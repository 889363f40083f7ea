package com.share

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import com.share.preferences.LanguagePrefManager
import com.share.preferences.SharedPrefManager
import com.share.ui.aboutApp.AboutAppActivity
import com.share.ui.contactUs.ContactUsActivity
import com.share.ui.followUs.FollowUsActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.myPosts.MyPostsActivity
import com.share.ui.settings.SettingsActivity
import com.share.ui.showStory.ShowEditStoryActivity
import com.share.ui.splash.SplashActivity
import com.share.ui.termsAndConditions.TermsAndConditionsActivity
import com.share.ui.viewProfile.ViewProfileActivity
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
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
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/** Steps the profile and settings tests share. */
internal object ProfileSteps {
    val app get() = RuntimeEnvironment.getApplication()

    /** Opens MainActivity as the splash does and selects its profile tab; waits for the user's name. */
    fun profileTab(user: JsonObject, intent: Intent = Intent(app, MainActivity::class.java).putExtra("flag", "")): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The user answers the permission dialogs that Main and its share tab open (neither reads the answer)...
        while (true) shadowOf(main).receiveResult((shadowOf(main).nextStartedActivityForResult ?: break).intent, Activity.RESULT_CANCELED, null)
        while (shadowOf(main).nextStartedActivity != null) Unit
        // ...and the share tab loads, blocking touches until its stories arrive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        idleUntil { main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0 }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_profile
        idleUntil { main.text(R.id.tvName) == user.get("fullname").asString }
        return main
    }

    /** Taps the view and opens the screen the tap started, which must be a T. */
    inline fun <reified T : Activity> Activity.tapTo(id: Int): T {
        findViewById<View>(id).performClick()
        return started()
    }

    inline fun <reified T : Activity> Activity.started(): T {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /** Waits, letting time pass (snackbars queue behind the previous one's exit), until the text shows. */
    fun Activity.showsSoon(text: String) = idleUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); shows(text) }

    fun serverUser(user: JsonObject): JsonObject =
        TestServer.call("GET", "users/${user.id()}", token = user.token()).second.getAsJsonObject("data")

    fun smallFile(name: String) = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)) }
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var user: JsonObject

    @Before fun setUp() {
        setUpApp()
        user = TestServer.newUser()
        signIn(user)
    }

    /** The profile tab shows the user's data; a picked picture is uploaded, stored and shown. */
    @Test fun profileTabShowsUserAndUploadsAvatar() = with(ProfileSteps) {
        TestServer.call("POST", "users/${user.id()}/follow", token = TestServer.newUser().token())
        val main = profileTab(user)
        assertEquals("Egypt.Cairo", main.text(R.id.tvAdress))
        assertEquals("1 followers", main.text(R.id.tvFollowers))
        assertEquals("0 following", main.text(R.id.tvFollowing))

        val file = smallFile("avatar.png")
        main.findViewById<View>(R.id.imvMask).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectedImages", arrayListOf(file.path)))
        main.showsSoon("Your picture has been updated.")
        val url = serverUser(user).get("profile_image").asString
        assertArrayEquals(file.readBytes(), URL(url).readBytes())
        assertEquals(url, SharedPrefManager(main).userData.profile_image)
    }

    /** The language item restarts the app from the splash in the other language, both ways. */
    @Test fun languageToggleRestartsInTheOtherLanguage() = with(ProfileSteps) {
        LanguagePrefManager(app).appLanguage = "en"
        var main = profileTab(user)
        for ((language, myPosts, city) in listOf(Triple("ar", "منشوراتي", "مصر.القاهرة"), Triple("en", "My posts", "Egypt.Cairo"))) {
            main.findViewById<View>(R.id.tvChangeLanguageText).performClick()
            assertTrue(main.isFinishing)
            assertEquals(language, LanguagePrefManager(app).appLanguage)
            val splash = main.started<SplashActivity>()
            assertEquals(language, splash.resources.configuration.locales[0].language)
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            main = profileTab(user, shadowOf(splash).nextStartedActivity)
            assertEquals(myPosts, main.text(R.id.tvMyPosts))
            assertEquals(city, main.text(R.id.tvAdress)) // the server answers in the app's language
        }
    }

    /** My posts from the profile tab: a gateway error page -> a general message; the empty state, then the user's stories grid; a tap opens the story. */
    @Test fun myPostsShowsTheUsersStories() = with(ProfileSteps) {
        val main = profileTab(user)
        main.findViewById<View>(R.id.tvMyPosts).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(user.id(), intent.getIntExtra("userId", 0))
        withFailingGateway {
            Robolectric.buildActivity(MyPostsActivity::class.java, intent).setup().get().showsSoon("Something went wrong, please try again")
        }
        val empty = Robolectric.buildActivity(MyPostsActivity::class.java, intent).setup().get()
        idleUntil { empty.findViewById<View>(R.id.layNoItem).visibility == View.VISIBLE }

        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        repeat(2) {
            val part = MultipartBody.Part.createFormData("file", "story.png", smallFile("story.png").asRequestBody())
            api.createStory("Bearer " + user.token(), "image", null, part, "public", "gallery", 30.0, 31.0).execute()
        }
        val posts = Robolectric.buildActivity(MyPostsActivity::class.java, intent).setup().get()
        val grid = posts.findViewById<RecyclerView>(R.id.rvRecycler)
        idleUntil { grid.adapter?.itemCount == 2 }
        assertEquals(View.GONE, posts.findViewById<View>(R.id.layNoItem).visibility)
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 2000)
        grid.getChildAt(0).performClick()
        val first = TestServer.call("GET", "users/${user.id()}/stories", token = user.token()).second
            .getAsJsonArray("data")[0].asJsonObject.get("id").asInt
        val story = shadowOf(posts).nextStartedActivity
        assertEquals(ShowEditStoryActivity::class.java.name, story.component?.className)
        assertEquals(first, story.getIntExtra("storyId", 0))
    }

    /** Another user's profile, from the name on their sheet in their story; left while loading -> no crash; error page or a user who blocked me -> a message. */
    @Test fun viewProfileShowsAnotherUser() = with(ProfileSteps) {
        val other = TestServer.newUser()
        TestServer.call("POST", "users/${other.id()}/follow", token = user.token())
        val story = Robolectric.buildActivity(ShowEditStoryActivity::class.java,
            Intent(app, ShowEditStoryActivity::class.java).putExtra("storyId", seedStory(other, spot()))).setup().get()
        idleUntil { story.text(R.id.tvUsername) == other.get("username").asString }
        story.findViewById<View>(R.id.imvUserImage).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvFullName) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvFullName).performClick()
        val intent = shadowOf(story).peekNextStartedActivity()
        val screen = story.started<ViewProfileActivity>()
        idleUntil { screen.text(R.id.tvName) == other.get("username").asString }
        assertEquals("Egypt.Cairo", screen.text(R.id.tvAdress))
        assertEquals("1 followers", screen.text(R.id.tvFollowers))

        // Left before its reply arrives: the reply does not reach the destroyed screen.
        val calls = (RetroWeb.getClient().callFactory() as OkHttpClient).dispatcher
        Robolectric.buildActivity(ViewProfileActivity::class.java, intent).create().destroy()
        idleUntil { calls.runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
        withFailingGateway {
            Robolectric.buildActivity(ViewProfileActivity::class.java, intent).setup().get().showsSoon("Something went wrong, please try again")
        }

        TestServer.call("POST", "users/${user.id()}/block", token = other.token())
        Robolectric.buildActivity(ViewProfileActivity::class.java, intent).setup().get().showsSoon("User not found.")
    }

    /** About, terms (from settings) and follow us show the server's texts and links; a link opens its URL; error pages show a message. */
    @Test fun aboutTermsAndFollowUsShowTheServersTexts() = with(ProfileSteps) {
        fun setting(path: String) = TestServer.call("GET", "settings/$path").second.getAsJsonObject("data")
        val main = profileTab(user)
        val about = main.tapTo<AboutAppActivity>(R.id.tvAboutApp)
        idleUntil { about.text(R.id.tvAboutAppBody) == setting("about").get("about").asString }
        val terms = main.tapTo<SettingsActivity>(R.id.tvSettings).tapTo<TermsAndConditionsActivity>(R.id.tvTerms)
        idleUntil { terms.text(R.id.tvAboutAppBody) == setting("conditions_terms").get("conditions_terms").asString }

        val follow = main.tapTo<FollowUsActivity>(R.id.tvfollowUs)
        val links = setting("social_info").entrySet().filter { !it.value.isJsonNull }.map { it.value.asString }
        val rows = follow.findViewById<ViewGroup>(R.id.linksLayout)
        idleUntil { texts(rows) == links }
        rows.getChildAt(1).performClick()
        val open = shadowOf(follow).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(links[1], open.dataString)

        // A gateway's error page instead of the texts: each screen shows a general message.
        val failed = "Something went wrong, please try again"
        withFailingGateway {
            main.tapTo<AboutAppActivity>(R.id.tvAboutApp).showsSoon(failed)
            main.tapTo<FollowUsActivity>(R.id.tvfollowUs).showsSoon(failed)
            val settings = main.tapTo<SettingsActivity>(R.id.tvSettings).apply { showsSoon(failed) }
            settings.tapTo<TermsAndConditionsActivity>(R.id.tvTerms).showsSoon(failed)
        }
    }

    /** Contact us from the profile tab: each empty field -> its message; a gateway error page -> a general message; sent -> the server's reply, screen closes. */
    @Test fun contactUsChecksFieldsAndSends() = with(ProfileSteps) {
        val contact = profileTab(user).tapTo<ContactUsActivity>(R.id.tvContactUs)
        val send = contact.findViewById<View>(R.id.btnSend)
        send.performClick()
        contact.showsSoon("Title is required")
        contact.type(R.id.etTitle, "A question")
        send.performClick()
        contact.showsSoon("Message is required")
        contact.type(R.id.etContent, "How do I share with people nearby?")
        withFailingGateway {
            send.performClick()
            contact.showsSoon("Something went wrong, please try again")
        }
        send.performClick()
        idleUntil { contact.isFinishing }
        assertEquals("Your message has been sent, thank you.", latestToast())
    }
}
