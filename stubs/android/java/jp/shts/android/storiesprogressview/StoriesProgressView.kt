// Stand-in for jp.shts.android storiesprogressview (not served by any registry here): one bar per story, each timed on the main looper.
package jp.shts.android.storiesprogressview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar

class StoriesProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private val bars = ArrayList<ProgressBar>()
    private val ticker = Handler(Looper.getMainLooper())
    private var listener: StoriesListener? = null
    private var duration = 2000L
    // Index of the running story; -1 before start and after destroy, bars.size once complete.
    private var current = -1
    // Time the current story ran before the last resume.
    private var elapsed = 0L
    private var resumedAt = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val done = elapsed + SystemClock.uptimeMillis() - resumedAt
            bars[current].progress = (done * MAX / duration).coerceAtMost(MAX.toLong()).toInt()
            if (done >= duration) finishCurrent() else ticker.postDelayed(this, TICK)
        }
    }

    init {
        orientation = HORIZONTAL
    }

    fun setStoriesCount(count: Int) {
        removeAllViews()
        bars.clear()
        repeat(count) {
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            bar.max = MAX
            addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = 2; marginEnd = 2 })
            bars.add(bar)
        }
    }

    fun setStoriesListener(storiesListener: StoriesListener) {
        listener = storiesListener
    }

    // Applies to the stories started from now on (the listener sets it in onNext / onPrev).
    fun setStoryDuration(storyDuration: Long) {
        duration = storyDuration
    }

    fun startStories() = start(0)

    // Ends the current story now.
    fun skip() {
        if (current in bars.indices) finishCurrent()
    }

    // Clears the current story and restarts the one before it (or itself when it is the first).
    fun reverse() {
        if (current !in bars.indices) return
        stopTicks()
        bars[current].progress = 0
        listener?.onPrev()
        start(if (current > 0) current - 1 else current)
    }

    fun pause() {
        if (!running) return
        stopTicks()
        elapsed += SystemClock.uptimeMillis() - resumedAt
    }

    fun resume() {
        if (!running && current in bars.indices) startTicks()
    }

    fun destroy() {
        stopTicks()
        current = -1
    }

    private fun start(index: Int) {
        current = index
        elapsed = 0
        bars[index].progress = 0
        startTicks()
    }

    private fun finishCurrent() {
        stopTicks()
        bars[current].progress = MAX
        if (current + 1 < bars.size) {
            listener?.onNext()
            start(current + 1)
        } else {
            current = bars.size
            listener?.onComplete()
        }
    }

    private fun startTicks() {
        resumedAt = SystemClock.uptimeMillis()
        running = true
        ticker.removeCallbacks(tick)
        ticker.post(tick)
    }

    private fun stopTicks() {
        running = false
        ticker.removeCallbacks(tick)
    }

    private companion object {
        const val MAX = 1000
        const val TICK = 50L
    }
}
