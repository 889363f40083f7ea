/*
 * Exercises the settings screen and the screens it opens, reached through ProfileSteps helpers
 * from the profile tab. setUp creates and signs in a fresh server user, opens settings and waits
 * for its username, so every test begins on a loaded SettingsActivity. Outcomes are checked on
 * screen with showsSoon or latestToast, on the server through serverUser or TestServer.call, and
 * in the user stored by SharedPrefManager. Steps wrapped in withFailingGateway are the ones
 * expected to get the general error message.
 */
package com.share

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.share.ProfileSteps.profileTab
import com.share.ProfileSteps.serverUser
import com.share.ProfileSteps.showsSoon
import com.share.ProfileSteps.started
import com.share.ProfileSteps.tapTo
import com.share.ProfileSteps.text
import com.share.ProfileSteps.type
import com.share.preferences.SharedPrefManager
import com.share.ui.editProfile.EditProfileActivity
import com.share.ui.main.MainActivity
import com.share.ui.settings.SettingsActivity
import com.share.ui.splash.SplashActivity
import com.share.ui.updatePassword.UpdatePasswordActivity
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings, edit profile, update password, each opened from the profile tab's settings item. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var user: JsonObject
    private lateinit var settings: SettingsActivity

    @Before fun setUp() {
        setUpApp()
        user = TestServer.newUser()
        signIn(user)
        settings = profileTab(user).tapTo(R.id.tvSettings)
        // Tests read the screen's fields only after the username has appeared.
        idleUntil { settings.text(R.id.tvName) == user.get("username").asString }
    }

    /**
     * Reads privacy from the server's copy of the user, not the copy stored in SharedPrefManager.
     */
    private fun privacyOnServer() = serverUser(user).getAsJsonObject("user_settings").get("privacy").asString

    /** Fields and version shown; the switch saves the privacy both ways; logout clears the session -> splash. */
    @Test fun settingsShowsFieldsSavesPrivacyAndLogsOut() {
        assertEquals(listOf("mobile", "email", "fullname").map { user.get(it).asString },
            listOf(R.id.tvPhone, R.id.tvMail, R.id.tvFullName).map { settings.text(it) })
        assertEquals("Version 1.0", settings.text(R.id.tvVersion))
        val switch = settings.findViewById<SwitchCompat>(R.id.switchAvailable)
        // A new user starts unchecked, so the first click sets private and the second sets public
        // again.
        assertFalse(switch.isChecked)
        for (privacy in listOf("private", "public")) {
            switch.performClick()
            idleUntil { privacyOnServer() == privacy }
            idleUntil { SharedPrefManager(settings).userData.user_settings?.privacy == privacy }
            // Checked only while private; server, stored user and switch must agree after each
            // click.
            assertEquals(privacy == "private", switch.isChecked)
        }

        settings.findViewById<View>(R.id.tvLogOut).performClick()
        idleUntil { settings.isFinishing }
        settings.started<SplashActivity>()
        assertFalse(SharedPrefManager(settings).loginStatus)
        assertNull(SharedPrefManager(settings).authToken)
        // 401 for the old token shows logout also ended the session on the server.
        assertEquals(401, TestServer.call("GET", "users/${user.id()}", token = user.token()).first)
    }

    /** Username, full name and e-mail are each saved on the server and stored; the app returns to the profile. */
    @Test fun editProfileSavesEachField() {
        // unique() adds a number so each new value differs from the user's current one.
        val n = TestServer.unique()
        // Each row is tap target, input field, new value and JSON key; the list is List<Any>,
        // hence the casts below.
        for ((tap, field, value, key) in listOf(
            listOf(R.id.tvName, R.id.etName, "new$n", "username"),
            listOf(R.id.tvFullName, R.id.etNickName, "New Name $n", "fullname"),
            listOf(R.id.tvMail, R.id.etEmail, "new$n@mail.test", "email"))) {
            // Each pass opens a new edit screen from the same settings screen.
            val edit = settings.tapTo<EditProfileActivity>(tap as Int)
            edit.type(field as Int, value as String)
            edit.findViewById<View>(R.id.btnContinue).performClick()
            idleUntil { edit.isFinishing }
            assertEquals("Your profile has been updated.", latestToast())
            assertEquals(value, serverUser(user).get(key as String).asString)
            // Gson turns the stored user into JSON so the same key reads the field from both
            // copies.
            assertEquals(value, Gson().toJsonTree(SharedPrefManager(edit).userData).asJsonObject.get(key).asString)
            // Each save starts Main again with flag edit.
            assertEquals("edit", shadowOf(edit).nextStartedActivity.getStringExtra("flag"))
        }
    }

    /** An unchanged value just closes; invalid values -> their messages; a taken username -> the server's; an error page -> a general one. */
    @Test fun editProfileRejectsInvalidValues() {
        val unchanged = settings.tapTo<EditProfileActivity>(R.id.tvName)
        unchanged.findViewById<View>(R.id.btnContinue).performClick()
        // Finishing is checked without idling, so it happens within the click itself.
        assertTrue(unchanged.isFinishing)
        assertNull(shadowOf(unchanged).nextStartedActivity)

        val other = TestServer.newUser().get("username").asString
        val edit = settings.tapTo<EditProfileActivity>(R.id.tvName)
        // The same screen is reused for both values; other is another user's existing username.
        for ((value, message) in listOf("a b" to "The name is too short", other to "The username has already been taken.")) {
            edit.type(R.id.etName, value)
            edit.findViewById<View>(R.id.btnContinue).performClick()
            edit.showsSoon(message)
        }
        val email = settings.tapTo<EditProfileActivity>(R.id.tvMail)
        email.type(R.id.etEmail, "not-an-email")
        email.findViewById<View>(R.id.btnContinue).performClick()
        email.showsSoon("Please enter a valid email")
        withFailingGateway {
            email.type(R.id.etEmail, "new@mail.test")
            email.findViewById<View>(R.id.btnContinue).performClick()
            email.showsSoon("Something went wrong, please try again")
        }
        // None of the rejected attempts, including the failing one, changed the username on the
        // server.
        assertEquals(user.get("username").asString, serverUser(user).get("username").asString)
    }

    /** A new mobile -> code sent; empty or too long -> their messages; wrong code -> server's message; right code -> changed. */
    @Test fun mobileChangeSendsCodeAndTheCodeVerifiesIt() {
        val unchanged = settings.tapTo<EditProfileActivity>(R.id.tvPhone)
        unchanged.findViewById<View>(R.id.btnContinue).performClick()
        assertTrue(unchanged.isFinishing)

        val edit = settings.tapTo<EditProfileActivity>(R.id.tvPhone)
        val button = edit.findViewById<View>(R.id.btnContinue)
        val mobile = "0111" + TestServer.unique()
        // The cases run in order on one screen; only the last, a valid new number, gets a code
        // sent.
        for ((value, message) in listOf("" to "Enter your mobile number to receive a code",
            "012345678901" to "Please enter a valid mobile number", mobile to "A code was sent to $mobile.")) {
            edit.type(R.id.etPhone, value)
            button.performClick()
            edit.showsSoon(message)
        }
        // The code field is shown once a code has been sent.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.etCode).visibility)
        edit.type(R.id.etCode, "0")
        button.performClick()
        edit.showsSoon("The code is invalid.")
        // TestServer.codes holds the code issued for this mobile, looked up by the number.
        edit.type(R.id.etCode, TestServer.codes[mobile]!!)
        button.performClick()
        idleUntil { edit.isFinishing }
        assertEquals("Your mobile number has been changed.", latestToast())
        assertEquals(mobile, serverUser(user).get("mobile").asString)
    }

    /** Each validation key -> its message; a wrong old password -> the server's, an error page -> a general one; success -> new password works; no password is logged. */
    @Test fun updatePasswordChecksEachRuleThenTheServer() {
        val logged = ArrayList<String>()
        // A java.util.logging handler on the okhttp3.OkHttpClient logger collects every message
        // logged there while attached.
        val httpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(r: LogRecord) { logged += r.message }
            override fun flush() {}
            override fun close() {}
        }
        httpLog.addHandler(handler)
        val screen = settings.tapTo<UpdatePasswordActivity>(R.id.tvPassword)
        fun submit(old: String, new: String, confirm: String) {
            screen.type(R.id.etOldPassword, old)
            screen.type(R.id.etNewPassword, new)
            screen.type(R.id.etConfirmNewPassword, confirm)
            screen.findViewById<View>(R.id.btnEdit).performClick()
        }
        // Each case fills all three fields, and the messages are awaited in order on the same
        // screen.
        for ((fields, message) in listOf(
            listOf("", "newsecret1", "newsecret1") to "Please enter the old password",
            listOf("secret12", "", "") to "Please enter the new password",
            listOf("secret12", "short12", "short12") to "The password is too short",
            listOf("secret12", "newsecret1", "newsecret2") to "The passwords do not match",
            listOf("wrongpass", "newsecret1", "newsecret1") to "The old password is incorrect.")) {
            submit(fields[0], fields[1], fields[2])
            screen.showsSoon(message)
        }
        withFailingGateway {
            submit("secret12", "newsecret1", "newsecret1")
            screen.showsSoon("Something went wrong, please try again")
        }
        submit("secret12", "newsecret1", "newsecret1")
        idleUntil { screen.isFinishing }
        assertEquals("Your password has been changed.", latestToast())
        // Detached before the asserts, so a failing assert does not leave it on the shared logger.
        httpLog.removeHandler(handler)
        // This positive check proves requests were logged, so the absence of passwords below is
        // meaningful.
        assertTrue(logged.any { it.contains("auth/update_password") })
        assertFalse(logged.any { it.contains("secret12") || it.contains("newsecret1") })
        // Logging in through the server API with the new password proves the change took effect.
        val login = TestServer.call("POST", "auth/login", mapOf("device_type" to "android", "device_token" to "t",
            "identifier" to user.get("mobile").asString, "password" to "newsecret1"))
        assertEquals(200, login.first)
    }
}
