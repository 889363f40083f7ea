package com.share.utils

import android.content.Context
import android.media.MediaPlayer

class AudioPlayer {

    /**
     * Plays the raw resource rawRes once and releases the player when it ends.
     */
    fun play(context: Context, rawRes: Int) {
        val mediaPlayer = MediaPlayer.create(context, rawRes) ?: return
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }
}
