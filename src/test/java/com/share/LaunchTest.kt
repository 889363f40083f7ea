/*
 * Starts SplashActivity from the package's launcher intent, advances the main looper three seconds
 * so its fade can finish, and reads the class of the next activity it started; whether a user was
 * signed in first decides which screen that is.
 */
package com.share

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.share.ui.auth.signIn.SignInActivity
import com.share.ui.main.MainActivity
import com.share.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The launcher intent opens the splash; its fade ends on sign-in (no session) or main (session). */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun setUp() = setUpApp()

    private fun launchedScreen(): String? {
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.share")!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Null when nothing was started within those three seconds, so the assertion then fails
        // instead of throwing.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test fun withoutSessionOpensSignIn() = assertEquals(SignInActivity::class.java.name, launchedScreen())

    @Test fun withSessionOpensMain() {
        signIn(TestServer.newUser())
        assertEquals(MainActivity::class.java.name, launchedScreen())
    }
}
