/*
 * Full-screen video player screen. startActivity puts the video source into the intent under
 * "video". initializeComponents reads that extra and hands it to the player view, and the close
 * icon finishes the activity.
 */
package com.share.ui.chat.playVideo

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.potyvideo.library.AndExoPlayerView
import com.share.R
import com.share.base.ParentActivity

class PlayVideoActivity : ParentActivity() {

    var video: String = ""

    // initialize components
    override fun initializeComponents() {

        // Needs the "video" extra that startActivity adds; launching without it throws at the
        // non-null assertions.
        video = intent.extras!!.getString("video")!!

        findViewById<AndExoPlayerView>(R.id.andExoPlayerView).setSource(video)

        findViewById<AppCompatImageView>(R.id.imvClose).setOnClickListener {
            finish()
        }
    }

    // get layout resource id
    override fun getLayoutResource() = R.layout.activity_play_video

    // enable back button
    override fun isEnableBack() = false

    // enable toolbar view
    override fun isEnableToolbar() = false

    override fun isRecycle() = false

    // enable full screen
    override fun isFullScreen() = true

    // show hide keyboard
    override fun hideInputType() = false

    // stop the player when the activity is destroyed
    override fun onDestroy() {
        super.onDestroy()
        // Stops playback so it does not outlive the screen.
        findViewById<AndExoPlayerView>(R.id.andExoPlayerView).stopPlayer()
    }


    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity, video : String) {
            appCompatActivity.startActivity(Intent(appCompatActivity, PlayVideoActivity::class.java).putExtra("video",video))
        }
    }
}
