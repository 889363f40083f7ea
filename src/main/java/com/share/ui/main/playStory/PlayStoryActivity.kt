/*
 * Plays a list of stories, passed in through the intent, as a full-screen slideshow. A
 * StoriesProgressView times each story and calls back onNext, onPrev and onComplete. Each callback
 * loads either an image into imvStory or a video source into andExoPlayerView. storyIndex is
 * shared by these callbacks and the delete menu. Long-press and the more menu pause the progress
 * view and the player together, and release or dismissal resumes both. A delete goes through
 * PlayStoryPresenter, and its result comes back through the View callbacks here.
 */
package com.share.ui.main.playStory

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.main.share.ShareModel
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnDismissedListener
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import java.util.ArrayList

import jp.shts.android.storiesprogressview.StoriesProgressView

import kotlinx.android.synthetic.main.activity_play_story.*

class PlayStoryActivity : ParentActivity(), PlayStoryContract.View, StoriesProgressView.StoriesListener {

    // Set true by a long press and cleared on the next touch-up; resuming on release happens
    // whether or not it is set.
    private var isHoldPaused: Boolean = false
    private lateinit var mPresenter: PlayStoryPresenter
    lateinit var powerMenu: PowerMenu
    // Index into stories of the story on screen; the delete menu item removes stories[storyIndex].
    var storyIndex = 0
    var play = true
    var stories: ArrayList<ShareModel> = arrayListOf()

    override fun getLayoutResource(): Int {
        return R.layout.activity_play_story
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun hideProgress() {

    }

    override fun showProgress() {

    }

    // Needs at least one story in the "stories" extra, because story 0 is read directly. The
    // segment count and listener are set before startStories, so every progress callback lands in
    // this activity.
    override fun initializeComponents() {
        stories.clear()
        stories =
            intent?.extras?.getSerializable("stories") as ArrayList<ShareModel>
        // One progress segment per story; for example, 3 stories give 3 segments and up to two
        // onNext calls before onComplete.
        storiesProgressView.setStoriesCount(stories.size)
        storiesProgressView.setStoriesListener(this)
        mPresenter = PlayStoryPresenter(this)
        Glide.with(this).load(stories[0].user.profile_image).into(imvUserImage)
        tvUsername.text = stories[0].user.username
        tvCreatedAt.text = stories[0].created_at
        // The more button, which holds the delete menu, is shown only when the first story's user
        // id matches the logged-in user's id from mSharedPrefManager.
        if (stories[0].user.id == mSharedPrefManager.userData.id) imvMore.visibility = View.VISIBLE
        else imvMore.visibility = View.GONE
        // Videos get a 20 s segment (20000 ms) and images 10 s, and only the view that matches the
        // media type is left visible.
        if (stories[0].file_type == "video") {
            storiesProgressView.setStoryDuration(20000L)
            andExoPlayerView.visibility = View.VISIBLE
            andExoPlayerView.setSource(stories[0].file_url)
        } else {
            storiesProgressView.setStoryDuration(10000L)
            Glide.with(this).load(stories[0].file_url).into(imvStory)
            andExoPlayerView.visibility = View.GONE
        }
        storiesProgressView.startStories()
        imvClose.setOnClickListener {
            finish()
        }
        // Both media views share one hold listener and one release listener, so pausing works
        // whichever view is showing.
        imvStory.setOnLongClickListener(holdListener)
        imvStory.setOnTouchListener(releaseListener)
        andExoPlayerView.setOnLongClickListener(holdListener)
        andExoPlayerView.setOnTouchListener(releaseListener)
        // skip and reverse only move the progress view; the media itself changes in the onNext and
        // onPrev callbacks that they trigger.
        next.setOnClickListener {
            storiesProgressView.skip()
        }

        previous.setOnClickListener {
            Glide.with(this).load("#000000").into(imvStory)
            // The player is stopped before reverse so the current video does not keep playing
            // while the earlier story loads.
            andExoPlayerView.stopPlayer()
            storiesProgressView.reverse()
        }


        powerMenu =
            PowerMenu.Builder(this)
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextGravity(Gravity.CENTER)
                .setDivider(ColorDrawable(ContextCompat.getColor(this, R.color.colorDarkGray)))
                .setDividerHeight(1)
                .setTextSize(14)
                .setTextTypeface(ResourcesCompat.getFont(this, R.font.elmessiri_medium)!!)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build()
        // This is the menu's only item, so it sits at position 0, which onItemClick checks for.
        powerMenu.addItem(
            PowerMenuItem(
                getString(R.string.delete_story2),
                false
            )
        )  // add an item.

        powerMenu.setOnMenuItemClickListener(onMenuItemClickListener)

        // Playback is paused while the menu is open, and the dismiss listener below resumes it.
        imvMore.setOnClickListener {
            powerMenu.showAsDropDown(imvMore)
            storiesProgressView.pause()
            andExoPlayerView.pausePlayer()
        }
        powerMenu.setOnDismissedListener(object : OnDismissedListener {
            override fun onDismissed() {
                storiesProgressView.resume()
                this@PlayStoryActivity.andExoPlayerView.setPlayWhenReady(true)
            }

        })

    }

    private val onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem?> =
        object : OnMenuItemClickListener<PowerMenuItem?> {
            // Deletes the story at storyIndex with the saved auth token. The menu is dismissed on
            // any click, and that resumes playback through the dismiss listener.
            override fun onItemClick(position: Int, item: PowerMenuItem?) {

                if (position == 0) {
                    mPresenter.deleteStory(
                        mSharedPrefManager.authToken!!,
                        stories[storyIndex].id
                    )
                }
                powerMenu.dismiss()
            }
        }

    companion object {
        /**
         * The list travels as a serializable extra under "stories", the same key that
         * initializeComponents reads.
         */
        fun startActivity(
            appCompatActivity: AppCompatActivity,
            stories: ArrayList<ShareModel>
        ) {
            appCompatActivity.startActivity(
                Intent(
                    appCompatActivity, PlayStoryActivity::class.java
                ).putExtra(
                    "stories", stories
                )
            )
        }
    }

    override fun onResponseError(errorBody: String) {
        CommonUtil.makeToast(this, CommonUtil.errorMessage(errorBody))
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(this, t)
    }

    // On success, shows the server's message, reopens MainActivity with "play", and finishAffinity
    // closes this activity along with the ones below it in the task.
    override fun onResponseSuccess(data: BaseResponse) {
        CommonUtil.makeToast(this, data.message!!)
        MainActivity.startActivity(this, "play")
        finishAffinity()
    }

    // Shows the story after the one on screen (storyIndex), which the progress view only asks for
    // while there is one.
    override fun onNext() {
        shownIndex = storyIndex + 1
        // The player is stopped before switching, so a video does not keep running under the next
        // story.
        andExoPlayerView.stopPlayer()
        if (stories[shownIndex].file_type == "video") {
            Glide.with(this).load("#000000").into(imvStory)
            storiesProgressView.setStoryDuration(20000L)
            andExoPlayerView.visibility = View.VISIBLE
            andExoPlayerView.setSource(stories[shownIndex].file_url)
        } else {
            storiesProgressView.setStoryDuration(10000L)
            Glide.with(this).load(stories[shownIndex].file_url).into(imvStory)
            andExoPlayerView.visibility = View.GONE
        }
        // storyIndex moves only after the new media is loaded; for example, from index 2 story 3
        // is loaded and then storyIndex becomes 3.
        storyIndex = shownIndex
    }

    // Set by onNext and onPrev to the index they show.
    var shownIndex = 1
    override fun onPrev() {
        // After the first story, the one before the shown story is shown; otherwise the first story is reloaded.
        if (storyIndex > 0) {
            // The pre-decrement changes storyIndex first, so from 2 both values become 1. In the
            // else branch below, shownIndex keeps its old value.
            shownIndex = --storyIndex
            if (stories[shownIndex].file_type == "video") {
                Glide.with(this).load("#000000").into(imvStory)
                storiesProgressView.setStoryDuration(20000L)
                andExoPlayerView.visibility = View.VISIBLE
                andExoPlayerView.setSource(stories[shownIndex].file_url)
            } else {
                andExoPlayerView.stopPlayer()
                storiesProgressView.setStoryDuration(10000L)
                Glide.with(this).load(stories[shownIndex].file_url).into(imvStory)
                andExoPlayerView.visibility = View.GONE
            }
        } else {
            if (stories[0].file_type == "video") {
                Glide.with(this).load("#000000").into(imvStory)
                storiesProgressView.setStoryDuration(20000L)
                andExoPlayerView.visibility = View.VISIBLE
                andExoPlayerView.setSource(stories[0].file_url)
            } else {
                andExoPlayerView.stopPlayer()
                storiesProgressView.setStoryDuration(10000L)
                Glide.with(this).load(stories[0].file_url).into(imvStory)
                andExoPlayerView.visibility = View.GONE
            }
        }
    }

    // Runs once the last segment ends and closes the player.
    override fun onComplete() {
        finish()
    }

    // The progress view is destroyed before super so its timing stops along with the activity.
    override fun onDestroy() {
        storiesProgressView.destroy()
        super.onDestroy()
    }

    private val holdListener: View.OnLongClickListener = object :
        View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            storiesProgressView.pause()
            andExoPlayerView.pausePlayer()
            isHoldPaused = true
            return true
        }
    }

    // Passes the event to the view's own handling, so it can still detect the long press. Any
    // ACTION_UP resumes both the progress view and the player. Returning true consumes every
    // touch.
    private val releaseListener = View.OnTouchListener { v, event ->
        v.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                storiesProgressView.resume()
                this@PlayStoryActivity.andExoPlayerView.setPlayWhenReady(true)
                if (isHoldPaused) {
                    isHoldPaused = false
                }
            }
        }
        true
    }
}
