// Stand-in for com.potyvideo.library AndExoPlayerView (not served by any registry here): a video player view around android.widget.VideoView.
package com.potyvideo.library

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.VideoView

class AndExoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val videoView = VideoView(context)
    private var autoPlay = true

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    // source is a URL or a file path; playback starts once prepared while play-when-ready is on.
    fun setSource(source: String) {
        videoView.setVideoURI(Uri.parse(source))
        if (autoPlay) videoView.start()
    }

    fun setPlayWhenReady(play: Boolean) {
        autoPlay = play
        if (play) videoView.start() else videoView.pause()
    }

    fun pausePlayer() = videoView.pause()

    fun stopPlayer() = videoView.stopPlayback()
}
