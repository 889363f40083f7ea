/*
 * Shows a fade-in splash screen and then routes the user by saved login state: to MainActivity if
 * logged in, otherwise to SignInActivity. initializeComponents loads the animation and calls
 * setSplash, whose end listener does the routing. The GPS detector callbacks can run setSplash
 * again once location settings report enabled, and activity results are passed on to the detector.
 */
package com.share.ui.splash

import android.content.Intent
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity

import com.share.R
import com.share.base.ParentActivity
import com.share.ui.auth.signIn.SignInActivity
import com.share.ui.main.MainActivity

import kotlinx.android.synthetic.main.activity_splash.*

import net.alexandroid.gps.GpsStatusDetector

class SplashActivity : ParentActivity(), GpsStatusDetector.GpsStatusDetectorCallBack {

    /**
     * Loaded in initializeComponents and must exist before setSplash runs, since setSplash both
     * starts it and attaches the listener to it.
     */
    lateinit var fade: Animation
    var enabled = false
    lateinit var mGpsStatusDetector: GpsStatusDetector

    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            val intent = Intent(appCompatActivity, SplashActivity::class.java)
            // With CLEAR_TOP, if a SplashActivity is already in the task, every activity above it
            // is closed instead of stacking a second splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            appCompatActivity.startActivity(intent)
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_splash

    override fun hideInputType(): Boolean = false

    override fun isEnableToolbar(): Boolean = false

    override fun isEnableBack(): Boolean = false

    override fun isFullScreen(): Boolean = true

    override fun isRecycle(): Boolean = false

    override fun initializeComponents() {
        fade = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_medium)
        setSplash()
    }

    private fun setSplash() {

        // Clearing first lets setSplash be called again, as onGpsSettingStatus does, and restart
        // the fade from the beginning.
        relSplash.clearAnimation()
        relSplash.startAnimation(fade)
        // The listener is attached just after starting, but the animation only advances on later
        // frames, so onAnimationEnd still reaches it.
        fade.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // finishAffinity closes this and all activities below it in the task, so Back from
                // the main screen cannot return here; the sign-in branch finishes only the splash.
                if (mSharedPrefManager.loginStatus) {
                    MainActivity.startActivity(this@SplashActivity, "")
                    finishAffinity()
                } else {
                    SignInActivity.startActivity(this@SplashActivity)
                    finish()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
            }


        })

    }

    override fun onGpsAlertCanceledByUser() {
        mGpsStatusDetector.checkGpsStatus()
    }

    /**
     * The flag is stored on every call, but only a true value replays the splash and its routing;
     * false leaves the screen as it is.
     */
    override fun onGpsSettingStatus(enabled: Boolean) {
        this.enabled = enabled
        if (enabled) {
            setSplash()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the detector so it can handle its own settings request codes.
        mGpsStatusDetector.checkOnActivityResult(requestCode, resultCode)
    }
}
