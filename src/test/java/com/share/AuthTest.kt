/*
 * Drives the sign-in, sign-up, mobile verification and password reset screens under Robolectric
 * against TestServer, then checks both what the screens show and what the server now holds. Each
 * test builds a screen from a real intent. It follows the screens that one starts through started
 * and next, and taps through validation with tapShows. Accounts come from TestServer.newUser or
 * from a register call with a unique number, so tests do not reuse them. Typed text stays in its
 * field between taps. Each validation test therefore fills one more field before each tap, and the
 * next message must come from the next check in line.
 */
package com.share

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.share.preferences.SharedPrefManager
import com.share.ui.auth.forgetPassword.ForgetPasswordStepOneActivity
import com.share.ui.auth.signIn.SignInActivity
import com.share.ui.auth.signUp.SignUpActivity
import com.share.ui.auth.vervication.VerifyMobileActivity
import com.share.ui.main.MainActivity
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
import java.util.concurrent.TimeUnit

/** Sign in, Google sign-in, sign up, mobile verification and password reset, from the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @Before fun setUp() = setUpApp()

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefManager(app)

    /**
     * setup() runs the activity through create, start and resume, so its views and click listeners
     * exist before a test touches them.
     */
    private fun signInScreen(): SignInActivity =
        Robolectric.buildActivity(SignInActivity::class.java, Intent(app, SignInActivity::class.java)).setup().get()

    /** Waits for the screen this one starts and checks it is a T. */
    private inline fun <reified T : Activity> Activity.started(): Intent {
        // peekNextStartedActivity leaves the start queued. The wait ends as soon as any start is
        // recorded, and the next line then takes it off the queue, so a second call sees the
        // following start.
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        // An implicit intent has no component, which gives a null class name and fails here
        // instead of later.
        assertEquals(T::class.java.name, intent.component?.className)
        return intent
    }

    /** Opens the screen this one starts, with the started intent. */
    private inline fun <reified T : Activity> Activity.next(): T = Robolectric.buildActivity(T::class.java, started<T>()).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Lets earlier snackbars go, clicks the view, then waits until the screen shows text. */
    private fun Activity.tapShows(id: Int, text: String) {
        // Idling four seconds of clock first lets snackbars from an earlier tap go. Otherwise a
        // repeated message, such as the_name_is_too_short at both the username and the full-name
        // step, would already be showing and fail the assertFalse below.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        // Requiring the text to be absent before the click proves that this click, and not an
        // earlier one, produced it.
        assertFalse(shows(text))
        findViewById<View>(id).performClick()
        // Each poll advances the clock by 100 ms, so delayed posts and responses handed back to
        // the main thread get to run while waiting.
        idleUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); shows(text) }
    }

    /**
     * Fills both fields and clicks without waiting. Callers wait through started, next or
     * idleUntil.
     */
    private fun Activity.signInWith(identifier: String, password: String) {
        type(R.id.etEmail, identifier)
        type(R.id.ePassword, password)
        findViewById<View>(R.id.btnSignIn).performClick()
    }

    /** Registers through the API only, so the account stays unverified. */
    private fun unverifiedMobile(): String {
        val n = TestServer.unique()
        // Zero-pads to eight digits after the prefix, e.g. n = 42 gives "01300000042". The 013
        // prefix keeps these apart from the 012 numbers that signUpLoadsPlacesAndOpensVerify
        // types.
        val mobile = "013%08d".format(n)
        // The password secret12 here is the one unverifiedSignInVerifiesAndSignsIn signs in with
        // later.
        TestServer.call("POST", "auth/register", mapOf("username" to "unv$n", "fullname" to "Unverified $n", "mobile" to mobile,
            "email" to "unv$n@mail.test", "password" to "secret12", "country_id" to 1, "city_id" to 1))
        return mobile
    }

    /** Opens the field's list dialog, checks it lists the names the API gives at path and picks the one at row. */
    private fun SignUpActivity.pick(field: Int, path: String, row: Int = 0) {
        // TestServer.call returns a pair whose first is the HTTP status and whose second is the
        // JSON body. Here the body's data array becomes the list of names in server order.
        val names = TestServer.call("GET", path).second.getAsJsonArray("data").map { it.asJsonObject.get("name").asString }
        // Remembering the current latest dialog lets the wait below tell the newly opened list
        // apart from any dialog shown before.
        val before = ShadowDialog.getLatestDialog()
        findViewById<View>(field).performClick()
        idleUntil { ShadowDialog.getLatestDialog().let { it != null && it != before && it.isShowing } }
        val rows = ShadowDialog.getLatestDialog().findViewById<View>(R.id.rv_recycle)
        // The dialog's RecyclerView has no laid-out rows until it is measured and laid out.
        // Without these two calls, getChildAt would return null. A 1000 by 1000 area leaves room
        // for the rows the test reads.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 1000)
        // The rows must read exactly the API's names, in the API's order.
        assertEquals(names, texts(rows))
        (rows as ViewGroup).getChildAt(row).findViewById<TextView>(R.id.tv_row_title).performClick()
        // After the row click, the field must hold the picked name, which shows that the click
        // reached the sign-up screen.
        assertEquals(names[row], findViewById<EditText>(field).text.toString())
    }

    private fun signUpScreen(): SignUpActivity {
        val signIn = signInScreen()
        // next consumes the start of SignUpActivity. Clearing the remaining starts makes a later
        // next<VerifyMobileActivity> read the intent from the sign-up button, not the permission
        // request.
        signIn.findViewById<View>(R.id.tvCreateNew).performClick()
        // The location permission request it starts is left unanswered.
        return signIn.next<SignUpActivity>().also { shadowOf(it).clearNextStartedActivities() }
    }

    @Test fun signInSavesSessionAndOpensMain() {
        val user = TestServer.newUser()
        val a = signInScreen()
        // Signs in by username. TestServer.newUser accounts use the password secret12 throughout
        // these tests.
        a.signInWith(user.get("username").asString, "secret12")
        a.started<MainActivity>()
        assertTrue(prefs.loginStatus)
        assertEquals(user.id(), prefs.userData.id)
        // The stored token carries a "Bearer " prefix. Stripping it and reading the user's record
        // with a 200 shows the saved token is one the server accepts.
        assertEquals(200, TestServer.call("GET", "users/${user.id()}", token = prefs.authToken.removePrefix("Bearer ")).first)
    }

    /** Each empty field -> its message; wrong password -> the server's message; a gateway error page -> a general message. */
    @Test fun signInChecksFieldsAndShowsServerMessage() {
        val user = TestServer.newUser()
        val a = signInScreen()
        // With both fields empty, the identifier check fails first.
        a.tapShows(R.id.btnSignIn, a.getString(R.string.enter_email_or_mobile))
        a.type(R.id.etEmail, user.get("mobile").asString)
        a.tapShows(R.id.btnSignIn, a.getString(R.string.please_enter_password))
        a.type(R.id.ePassword, "wrong-pass")
        // The identifier and a wrong password pass the local checks, so this message comes from
        // the server's reply.
        a.tapShows(R.id.btnSignIn, "These credentials do not match our records.")
        withFailingGateway { a.tapShows(R.id.btnSignIn, "Something went wrong, please try again") }
        // No screen start was recorded after all four taps, and the login flag stayed false.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertFalse(prefs.loginStatus)
    }

    @Test fun googleResultSignsInThroughSocialLogin() {
        val a = signInScreen()
        a.findViewById<View>(R.id.imvGoogle).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        // receiveResult below hands the result back against this same request intent.
        assertEquals(2000, request.requestCode)
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", request.intent.component?.className)
        // startActivityForResult is also recorded as a plain start. Taking it off here lets
        // a.started<MainActivity>() below read the MainActivity start instead of the sign-in hub.
        shadowOf(a).nextStartedActivity // the same start, as listed among plain starts
        // What the sign-in hub hands back: the account parcelled under "googleSignInAccount", with its status.
        val googleId = "g" + TestServer.unique()
        val account = GoogleSignInAccount.zaa("""{"id":"$googleId","displayName":"Google Person","email":"gp@mail.test",
            "expirationTime":"4102444800","obfuscatedIdentifier":"$googleId","grantedScopes":["email"]}""")
        val parcel = Parcel.obtain()
        Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS).writeToParcel(parcel, 0)
        // Writing the intent advances the parcel's position. Rewinding to 0 makes createFromParcel
        // read from the start of what was written.
        parcel.setDataPosition(0)
        val result = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result)
        a.started<MainActivity>()
        assertTrue(prefs.loginStatus)
        // The stored full name comes from the account's displayName.
        assertEquals("Google Person", prefs.userData.fullname)
    }

    /** The Facebook button clicks the SDK's LoginButton, which opens the SDK's login screen. */
    @Test fun facebookButtonStartsFacebookLogin() {
        val a = signInScreen()
        a.findViewById<View>(R.id.imvFacebook).performClick()
        // The safe calls turn a missing start into null, so the test fails on the equality instead
        // of throwing.
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).nextStartedActivityForResult?.intent?.component?.className)
    }

    @Test fun signUpLoadsPlacesAndOpensVerify() {
        val a = signUpScreen()
        val n = TestServer.unique()
        // Zero-padded like unverifiedMobile, e.g. n = 7 gives "01200000007".
        val mobile = "012%08d".format(n)
        // The username is typed with a space. The login at the end uses it without one.
        a.type(R.id.etUserName, "new $n")
        a.type(R.id.etFullName, "New User")
        a.type(R.id.etEmail, "new$n@mail.test")
        a.type(R.id.etPhone, mobile)
        a.pick(R.id.etCountry, "countries")
        // The cities path assumes the country at row 0 has id 1.
        a.pick(R.id.etCity, "countries/1/cities")
        a.type(R.id.ePassword, "secret12")
        a.type(R.id.etConfirmPassword, "secret12")
        a.findViewById<View>(R.id.btnSignUp).performClick()
        val verify = a.next<VerifyMobileActivity>()
        assertEquals("signUp", verify.intent.getStringExtra("flag"))
        assertEquals(mobile, verify.mobile)
        // Registered as typed (spaces dropped from the username) and not yet verified.
        val login = TestServer.call("POST", "auth/login", mapOf("identifier" to "new$n", "password" to "secret12"))
        // A correct password still gets 403 before verification, unlike the 401 for a wrong
        // password in forgotPasswordResetsAndNewPasswordSignsIn.
        assertEquals(403, login.first)
    }

    @Test fun signUpChecksNamesAndContact() {
        val a = signUpScreen()
        // With every field empty, the username check comes first.
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_enter_name))
        a.type(R.id.etUserName, "ab")
        // "ab" is rejected as too short and "abc" passes, so three characters clear the username
        // check.
        a.tapShows(R.id.btnSignUp, a.getString(R.string.the_name_is_too_short))
        a.type(R.id.etUserName, "abc")
        // The required message is the field label and the requierd string joined by one space.
        val fullNameRequired = a.getString(R.string.full_name) + " " + a.getString(R.string.requierd)
        a.tapShows(R.id.btnSignUp, fullNameRequired)
        a.type(R.id.etFullName, "Al")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.the_name_is_too_short))
        a.type(R.id.etFullName, "Ali Hassan")
        a.type(R.id.etEmail, "not-an-email")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_enter_valid_email))
        a.type(R.id.etEmail, "ali@mail.test")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_enter_mobile_number))
        a.type(R.id.etPhone, "0123456")
        // Seven digits are rejected and eleven pass on to the country check.
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_enter_valid_mobile))
        a.type(R.id.etPhone, "01234567890")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_select_your_country))
    }

    /** City before country, missing city (also after the country changes), password checks; a gateway error page -> a general message; taken mobile -> the server's message. */
    @Test fun signUpChecksPlaceAndPasswordAndShowsServerMessage() {
        // Registers the mobile first, so the sign-up at the end hits a number the server already
        // holds.
        val taken = unverifiedMobile()
        val a = signUpScreen()
        val n = TestServer.unique()
        a.type(R.id.etUserName, "pl$n")
        a.type(R.id.etFullName, "Place User")
        a.type(R.id.etEmail, "pl$n@mail.test")
        a.type(R.id.etPhone, taken)
        // Tapping the city field with no country chosen shows a message instead of opening the
        // list.
        a.tapShows(R.id.etCity, a.getString(R.string.please_select_your_country_first))
        a.pick(R.id.etCountry, "countries")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_select_your_city))
        a.pick(R.id.etCity, "countries/1/cities")
        // Picking another country, at row 1, must empty the city field that was already filled.
        a.pick(R.id.etCountry, "countries", 1)
        assertEquals("", a.findViewById<EditText>(R.id.etCity).text.toString())
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_select_your_city))
        // The cities path assumes the country at row 1 has id 2.
        a.pick(R.id.etCity, "countries/2/cities")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.please_enter_password))
        a.type(R.id.ePassword, "short")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.password_is_too_short))
        a.type(R.id.ePassword, "secret12")
        a.type(R.id.etConfirmPassword, "secret13")
        a.tapShows(R.id.btnSignUp, a.getString(R.string.passwords_not_match))
        a.type(R.id.etConfirmPassword, "secret12")
        // The same form is sent twice, first under the failing gateway, where only the general
        // message shows, then normally, where the server's own reply shows.
        withFailingGateway { a.tapShows(R.id.btnSignUp, "Something went wrong, please try again") }
        // Every local check passes now, so the message comes from the server refusing the
        // registered mobile.
        a.tapShows(R.id.btnSignUp, "The mobile has already been taken.")
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test fun unverifiedSignInVerifiesAndSignsIn() {
        val mobile = unverifiedMobile()
        val signIn = signInScreen()
        signIn.signInWith(mobile, "secret12")
        val verify = signIn.next<VerifyMobileActivity>()
        // The sign-in reply for an unverified mobile surfaces as a toast while the verify screen
        // opens.
        assertEquals("Your mobile number is not verified yet.", latestToast())
        // The "signIn" flow asks for a fresh code on open.
        idleUntil { verify.shows("A new code was sent to your mobile.") }
        // The code is read only after the resend message, so it is the one that resend produced.
        verify.type(R.id.etCode, TestServer.codes[mobile]!!)
        verify.findViewById<View>(R.id.btnSendCode).performClick()
        // A correct code in this flow goes back to sign-in rather than straight to the main
        // screen.
        val again = verify.next<SignInActivity>()
        again.signInWith(mobile, "secret12")
        again.started<MainActivity>()
        assertEquals(mobile, prefs.userData.mobile)
    }

    /** Empty code -> its message; wrong code -> the server's message; a gateway error page -> a general message; resend after the timer; right code -> sign-in. */
    @Test fun verifyChecksCodeAndResendsAfterTimer() {
        val mobile = unverifiedMobile()
        val v = Robolectric.buildActivity(VerifyMobileActivity::class.java,
            Intent(app, VerifyMobileActivity::class.java).putExtra("flag", "signUp").putExtra("mobile", mobile)).setup().get()
        v.tapShows(R.id.btnSendCode, v.getString(R.string.please_enter_code))
        val first = TestServer.codes[mobile]!!
        // Always picks a code other than the real one: if the server issued "1111", this types
        // "2222", otherwise "1111".
        v.type(R.id.etCode, if (first == "1111") "2222" else "1111")
        v.tapShows(R.id.btnSendCode, "The code is invalid.")
        withFailingGateway { v.tapShows(R.id.btnSendCode, "Something went wrong, please try again") }
        // Right after opening, the resend option is hidden.
        assertEquals(View.GONE, v.findViewById<View>(R.id.sendAgainLayout).visibility)
        // Advancing the looper clock by 60 seconds lets the screen's timer run out, after which
        // the resend option must show.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.sendAgainLayout).visibility)
        v.tapShows(R.id.tvSendAgain, "A new code was sent to your mobile.")
        // The code is read again after the resend, so the latest issued code is typed.
        v.type(R.id.etCode, TestServer.codes[mobile]!!)
        v.findViewById<View>(R.id.btnSendCode).performClick()
        v.next<SignInActivity>()
    }

    @Test fun forgotPasswordResetsAndNewPasswordSignsIn() {
        val user = TestServer.newUser()
        val mobile = user.get("mobile").asString
        val signIn = signInScreen()
        signIn.findViewById<View>(R.id.tvForgetPassword).performClick()
        val f = signIn.next<ForgetPasswordStepOneActivity>()
        f.type(R.id.etPhone, mobile)
        f.findViewById<View>(R.id.btnSend).performClick()
        // Sending the mobile swaps the mobile step for the code step once the server answers, with
        // the timer showing.
        idleUntil { f.findViewById<View>(R.id.codeLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, f.findViewById<View>(R.id.mobileLayout).visibility)
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.tvTimer).visibility)
        // The code, new password and confirmation are all sent by one click.
        f.type(R.id.etCode, TestServer.codes[mobile]!!)
        f.type(R.id.ePassword, "fresh123")
        f.type(R.id.etConfirmPassword, "fresh123")
        f.findViewById<View>(R.id.btnSendCode).performClick()
        val again = f.next<SignInActivity>()
        // After the reset, the old password gets 401.
        assertEquals(401, TestServer.call("POST", "auth/login", mapOf("identifier" to mobile, "password" to "secret12")).first)
        again.signInWith(mobile, "fresh123")
        again.started<MainActivity>()
    }

    /** Each step's field checks and server messages; a resend that gets a gateway error page -> a general message, the resend option stays. */
    @Test fun forgotPasswordChecksFieldsAndShowsServerMessages() {
        val user = TestServer.newUser()
        val f = Robolectric.buildActivity(ForgetPasswordStepOneActivity::class.java, Intent(app, ForgetPasswordStepOneActivity::class.java)).setup().get()
        f.tapShows(R.id.btnSend, f.getString(R.string.please_enter_mobile_number))
        // The "0999" prefix with a unique number gives a mobile that no account holds, so the
        // server answers with its not-found message.
        f.type(R.id.etPhone, "0999" + TestServer.unique())
        f.tapShows(R.id.btnSend, "We can't find an account with this mobile number.")
        f.type(R.id.etPhone, user.get("mobile").asString)
        f.findViewById<View>(R.id.btnSend).performClick()
        idleUntil { f.findViewById<View>(R.id.codeLayout).visibility == View.VISIBLE }
        // Runs the timer out so the resend option is there to tap.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        withFailingGateway { f.tapShows(R.id.tvSendAgain, "Something went wrong, please try again") }
        // A failed resend leaves the resend option visible, so the user can try again.
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.sendAgainLayout).visibility)
        f.tapShows(R.id.btnSendCode, f.getString(R.string.please_enter_code))
        val code = TestServer.codes[user.get("mobile").asString]!!
        // A wrong code passes the local checks. It is only rejected by the server at the last tap,
        // after the password checks.
        f.type(R.id.etCode, if (code == "1111") "2222" else "1111")
        f.tapShows(R.id.btnSendCode, f.getString(R.string.please_enter_password))
        f.type(R.id.ePassword, "short")
        f.tapShows(R.id.btnSendCode, f.getString(R.string.password_is_too_short))
        f.type(R.id.ePassword, "fresh123")
        f.type(R.id.etConfirmPassword, "fresh124")
        f.tapShows(R.id.btnSendCode, f.getString(R.string.passwords_not_match))
        f.type(R.id.etConfirmPassword, "fresh123")
        // Only now, with the passwords valid and matching, does the server see the wrong code and
        // reject it.
        f.tapShows(R.id.btnSendCode, "The code is invalid.")
    }
}
