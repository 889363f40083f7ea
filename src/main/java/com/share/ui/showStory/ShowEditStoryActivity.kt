/*
 * Shows one story, chosen by the id passed in the start intent, with its comments, and lets the
 * user comment, mention people, share, and follow, block, report or delete. initializeComponents
 * wires the views and asks mPresenter for the story. Results come back through the
 * ShowStoryContract.View callbacks: onResponseSuccess fills the story views and the menu and then
 * asks for comments, and onGetCommentsSuccess builds the list. Shared fields link the steps:
 * storyUserId decides owner-only actions, currentPos ties a delete tap to its reply, myMentions
 * filters the mention search, and tvFollow points at the latest profile sheet. powerMenu is a
 * lateinit that is assigned only near the end of initializeComponents, yet onResponseSuccess reads
 * it.
 */
package com.share.ui.showStory

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.listners.OnEditStoryClickListener
import com.share.listners.OnItemClickListener
import com.share.listners.OnMentionClickListener
import com.share.models.BaseResponse
import com.share.models.ListModel
import com.share.models.SearchResponse
import com.share.models.addComment.AddCommentResponse
import com.share.models.follow.FollowResponse
import com.share.models.showStory.StoryResponse
import com.share.models.showStory.User
import com.share.models.showStory.comments.CommentModel
import com.share.models.showStory.comments.CommentResponse
import com.share.models.user.UserResponse
import com.share.ui.chat.ChatActivity
import com.share.ui.main.MainActivity
import com.share.ui.main.playStory.PlayStoryActivity
import com.share.ui.viewProfile.ViewProfileActivity
import com.share.utils.CommonUtil
import com.share.utils.views.ListWithImageDialog
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import kotlinx.android.synthetic.main.activity_show_story.*

import java.util.ArrayList

/**
 * Serves as the presenter's view and as the listener for comment rows, list rows and mention
 * picks, which is why onItemClick appears in two overloads.
 */
class ShowEditStoryActivity  : ParentActivity(), ShowStoryContract.View,
    OnEditStoryClickListener, OnItemClickListener, OnMentionClickListener{




    private var mDialog: ListWithImageDialog? = null
    /**
     * Created in initializeComponents. Every request goes through it, and each reply arrives in
     * one of the overridden callbacks below.
     */
    private lateinit var mPresenter: ShowStoryPresenter

    /**
     * Read from the "storyId" extra, and stays 0 until initializeComponents runs.
     */
    private var storyId:Int = 0
    /**
     * Stays 0 until onResponseSuccess sets the owner's id. Adapters take the value at
     * construction, so only those built after that reply see the real owner.
     */
    private var storyUserId = 0

    /**
     * Points at the follow label of the most recently opened profile sheet. onFollowSuccess writes
     * to it, and follow requests are only sent from a sheet, so it is set by then.
     */
    private var tvFollow: TextView? = null

    private var user: User? = null
    /**
     * Follow state of the user in the latest sheet, set from the profile reply and updated by
     * follow replies. The picture tap reads it to decide whether a private user's stories may
     * play.
     */
    var isFollow = false

    /**
     * A new instance replaces this one on every change to the comment list, instead of the old one
     * being updated in place.
     */
    lateinit var commentsAdapter: CommentsAdapter
    /**
     * Replaced by the reply's list in onGetCommentsSuccess, then changed in place by adds and
     * deletes.
     */
    private var comments: ArrayList<CommentModel> = ArrayList()

    /**
     * Row index saved by onDeleteCommentClick for onDeleteCommentSuccess to remove.
     */
    private var currentPos = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_show_story
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isRecycle(): Boolean {
        return false
    }

    companion object{
        /**
         * The "storyId" key must match the one read in initializeComponents. With no extras at all
         * that read throws, and with the key missing it yields 0.
         */
        fun startActivity(appCompatActivity: AppCompatActivity,storyId:Int){
            appCompatActivity.startActivity(Intent(appCompatActivity,ShowEditStoryActivity::class.java)
                .putExtra("storyId",storyId))
        }
    }

    override fun initializeComponents() {
        // Lets the layout extend under the system bars. The comment field's focus listener undoes
        // this while typing and sets it again afterwards.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setToolbarTitle("")

        storyId = intent.extras!!.getInt("storyId")
        mPresenter = ShowStoryPresenter(this)
        // Only the story is asked for here, because comments are requested from onResponseSuccess
        // once the story arrives.
        mPresenter.showStory(getMSharedPrefManager().authToken!!,storyId)

        setToolbarTitle(getString(R.string.about_app))
        storySwipe.setColorSchemeColors(Color.parseColor("#E8b700"))

        // A pull reloads both story and comments. The spinner is stopped by onResponseSuccess,
        // onResponseError or onResponseFailure.
        storySwipe.setOnRefreshListener {
            mPresenter.showStory(getMSharedPrefManager().authToken!!,storyId)
            mPresenter.showComment(getMSharedPrefManager().authToken!!,storyId)
            rvMention.visibility = View.GONE
        }

        // Starts with the still-empty list and the storyUserId of 0. onGetCommentsSuccess swaps in
        // a real adapter later.
        commentsAdapter = CommentsAdapter(this,comments,R.layout.recycler_item_story,storyUserId,this)

        imvClose.setOnClickListener {
            finish()
        }

        // Asks for the owner's profile, and the reply opens the bottom sheet in
        // onGetProfileSuccess.
        imvFollow.setOnClickListener {
            mPresenter.getProfile(getMSharedPrefManager().authToken!!,storyUserId)
            rvMention.visibility = View.GONE
        }

        andExoPlayerView.setOnClickListener {
            rvMention.visibility = View.GONE
        }

        // Tapping your own avatar only hides the mention list, while another owner's avatar opens
        // their profile sheet.
        imvUserImage.setOnClickListener {
            if (storyUserId != getMSharedPrefManager().userData.id){
                mPresenter.getProfile(getMSharedPrefManager().authToken!!,storyUserId)
            }
            rvMention.visibility = View.GONE
        }

        etComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()){
                    rvMention.visibility = View.GONE
                }
                // The whole text is parsed again on every edit, so each unpicked "@word" sends a
                // fresh search with each keystroke.
                parseText(etComment.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        imvStory.setOnClickListener {
            rvMention.visibility = View.GONE
        }

        rvComments.setOnClickListener {
            rvMention.visibility = View.GONE
        }
        // Hides the keyboard and brings back the no-limits layout before sending, mirroring what
        // losing focus does.
        imvSend.setOnClickListener {
            rvMention.visibility = View.GONE
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                view.clearFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
            }
            // Only an empty field is skipped, so text made of spaces alone is still sent.
            if (!etComment.text.isNullOrEmpty()){
                mPresenter.addComment(getMSharedPrefManager().authToken!!,storyId,etComment.text.toString())
                // Clearing the field fires afterTextChanged, which parses an empty string and
                // hides the mention list.
                etComment.setText("")
            }
        }

        // While typing, leave the no-limits layout so the status bar gets its own color
        etComment.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if(hasFocus){
                    window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = ContextCompat.getColor(this@ShowEditStoryActivity, R.color.status_bar);
                } else {
                    // On losing focus, the layout goes back under the system bars and the keyboard
                    // closes.
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    )
                    hideKeyboard(v)
                }
            }

        // Both share buttons send the same thing. Before a story has loaded, storyUrl is still
        // empty.
        imvShare2.setOnClickListener {
            shareStory()
        }

        imvShare.setOnClickListener {
            shareStory()
        }

        // Built once with styling only. onResponseSuccess fills in the items for each loaded
        // story.
        powerMenu = PowerMenu.Builder(this)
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
            .setSelectedMenuColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            .build()

        powerMenu.setOnMenuItemClickListener(onMenuItemClickListener)

        // Shows whatever items the latest story load added. Before any load, the menu has none.
        imvMore.setOnClickListener {
            powerMenu.showAsDropDown(imvMore)
        }
    }

    /**
     * Used by the focus listener. The cast result is forced non-null, so a missing input service
     * would throw here.
     */
    fun hideKeyboard(view:View){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun parseText(text: String) {
        if (text.isEmpty()){
            rvMention.visibility = View.GONE
            return
        }
        // Splits on spaces only, so "@ann," keeps its comma and words separated by line breaks
        // stay joined.
        val words = text.split(" ").toTypedArray()
        for (word in words) {
            // The isNotEmpty check keeps word[0] from throwing on the empty tokens that doubled
            // spaces produce.
            if (word.isNotEmpty() && word[0] == '@') {
                // myMentions holds "@name" exactly as onItemClick stored it, so only an exact
                // match, case included, counts as already picked and hides the list.
                if (!myMentions.contains(word)){
                    mPresenter.search(getMSharedPrefManager().authToken!!,word.substringAfter('@'))
                } else {
                    rvMention.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends the story's file URL as plain text through ACTION_SEND, with no chooser.
     */
    private fun shareStory() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, storyUrl)
        intent.type = "text/plain"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return super.dispatchTouchEvent(event)
    }

    /**
     * Detaches and empties the old list, takes the reply's list as comments, and attaches a fresh
     * adapter and layout manager.
     */
    override fun onGetCommentsSuccess(response: CommentResponse) {
        comments.clear()
        rvComments.adapter = null
        commentsAdapter.notifyDataSetChanged()
        // From here on, comments is the reply's own list object, which the add and delete
        // callbacks then change in place.
        comments = response.data
        rvComments.layoutManager = LinearLayoutManager(this@ShowEditStoryActivity)
        // The cache equals the comment count, so no row view is recycled while it is off screen.
        rvComments.setItemViewCacheSize(comments.size)
        commentsAdapter = CommentsAdapter(this,comments,R.layout.recycler_item_story,storyUserId,this)
        commentsAdapter.notifyDataSetChanged()
        rvComments.setItemViewCacheSize(comments.size)
        rvComments.adapter = commentsAdapter

    }

    private var storyUrl = ""
    /**
     * Fills the header, media and menu from the reply, and starts the comment request. That makes
     * comments follow every story load, the refresh included.
     */
    override fun onResponseSuccess(data: StoryResponse) {
        user = data.data.user
        mPresenter.showComment(getMSharedPrefManager().authToken!!,storyId)
        storySwipe.isRefreshing = false
        // Decides the share buttons, the menu items and which later actions are allowed. Comment
        // adapters built after this see it.
        storyUserId = data.data.user.id
        Glide.with(this).load(data.data.user.profile_image).into(imvUserImage)
        tvUsername.text = data.data.user.username
        tvViews.text = data.data.views_count.toString()

        // The share buttons appear only when the loaded story is the current user's own.
        if (storyUserId == getMSharedPrefManager().userData.id){
            imvFollow.visibility = View.GONE
            imvShare.visibility = View.VISIBLE
            imvShare2.visibility = View.VISIBLE
        } else {
            imvFollow.visibility = View.GONE
            imvShare.visibility = View.GONE
            imvShare2.visibility = View.GONE
        }

        // Only a file_type of "video" goes to the player. Any other type is loaded as an image
        // into imvStory, with the player hidden.
        if (data.data.file_type == "video"){
            andExoPlayerView.visibility = View.VISIBLE
            andExoPlayerView.setSource(data.data.file_url)
        } else {
            Glide.with(this).load(data.data.file_url).fitCenter().into(imvStory)
            andExoPlayerView.visibility = View.GONE
        }

        // Kept for shareStory, so sharing sends the media URL of the last loaded story.
        storyUrl = data.data.file_url
        val blockItem = getString(R.string.block_user)
        val reportItem = getString(R.string.report_story)
        val deleteItem = getString(R.string.delete_story)
        // Item order fixes the positions onMenuItemClickListener switches on. Position 0 is block
        // for another user's story or delete for one's own, and position 1 is report. Each load
        // adds them anew, so the previous load's items are cleared first.
        powerMenu.clearItems()
        if (storyUserId != getMSharedPrefManager().userData.id){
            powerMenu.addItem(PowerMenuItem(blockItem, false))
            powerMenu.addItem(PowerMenuItem(reportItem, false))
        } else {
            powerMenu.addItem(PowerMenuItem(deleteItem, false))
        }
    }

    /**
     * Builds a new bottom sheet for each profile reply. The tvFollow field is pointed at this
     * sheet, so follow replies update the sheet opened last.
     */
    override fun onGetProfileSuccess(response: UserResponse) {
        val mBottomSheetDialog = RoundedBottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.user_info_sheet, null)

         var imvUserPicture : ImageView = sheetView.rootView.findViewById(R.id.imvUserPicture)
         var tvFullName : TextView = sheetView.rootView.findViewById(R.id.tvFullName)
        var tvName : TextView = sheetView.rootView.findViewById(R.id.tvName)
        var tvFollowers : TextView = sheetView.rootView.findViewById(R.id.tvFollowers)
        var tvStories : TextView = sheetView.rootView.findViewById(R.id.tvStories)
        tvFollow  = sheetView.rootView.findViewById(R.id.tvFollow)
        var imvFollow  : ImageView = sheetView.rootView.findViewById(R.id.imvFollow)
        var follow  : ConstraintLayout = sheetView.rootView.findViewById(R.id.follow)
        var tvMessage  : TextView = sheetView.rootView.findViewById(R.id.tvMessage)
        var imvMessage  : ImageView = sheetView.rootView.findViewById(R.id.imvMessage)
        var imvBlock  : ImageView = sheetView.rootView.findViewById(R.id.imvBlock)
        var block  : ConstraintLayout = sheetView.rootView.findViewById(R.id.block)
        var tvBlock  : TextView = sheetView.rootView.findViewById(R.id.tvBlock)

        // The block row reads un-block or block to match the server's is_block flag. Either way, a
        // tap sends the same blockUser call.
        if (response.data.is_block){
            tvBlock.text= getString(R.string.un_block)
        } else {
            tvBlock.text= getString(R.string.block)
        }

        isFollow = response.data.is_follow
        // Chat opens only when privacy is not "private", and this activity then finishes.
        // user_settings is forced non-null, so a profile without it throws on tap.
        tvMessage.setOnClickListener {
            if (response.data.user_settings!!.privacy != "private") {
                ChatActivity.startActivity(this@ShowEditStoryActivity,response.data.id)
                finish()
            }
        }

        imvMessage.setOnClickListener {
            if (response.data.user_settings!!.privacy != "private") {
                ChatActivity.startActivity(this@ShowEditStoryActivity,response.data.id)
                finish()
            }
        }

        if (response.data.is_follow){
            tvFollow!!.text= getString(R.string.unFollow)
        } else {
            tvFollow!!.text= getString(R.string.follow)
        }

        // A private profile that is not followed shows only the profile image. Otherwise,
        // gallary_storeis plays if it has entries, and the profile image shows if it is empty.
        imvUserPicture.setOnClickListener {
            if (response.data.user_settings!!.privacy == "private") {
                if (isFollow) {
                    if (response.data.gallary_storeis.isEmpty()){
                        showImageDialog(response.data.profile_image)
                    } else {
                        PlayStoryActivity.startActivity(this,response.data.gallary_storeis)
                    }
                } else {
                    showImageDialog(response.data.profile_image)
                }
            } else {
                if (response.data.gallary_storeis.isEmpty()){
                    showImageDialog(response.data.profile_image)
                } else {
                    PlayStoryActivity.startActivity(this,response.data.gallary_storeis)
                }
            }
        }

        tvFullName.setOnClickListener {
            ViewProfileActivity.startActivity(this, response.data.id)
        }

        tvName.setOnClickListener {
            ViewProfileActivity.startActivity(this, response.data.id)
        }

        // Both the icon and the row block this user. The reply goes through onBlockUserSuccess,
        // which restarts at MainActivity.
        imvBlock.setOnClickListener {
            mPresenter.blockUser(getMSharedPrefManager().authToken!!,response.data.id)
        }

        block.setOnClickListener {
            mPresenter.blockUser(getMSharedPrefManager().authToken!!,response.data.id)
        }

        Glide.with(this).load(response.data.profile_image).into(imvUserPicture)
        tvFullName.text  = response.data.fullname
        tvName.text  = response.data.username
        // The format strings take the counts directly, so each resource must contain one matching
        // placeholder.
        tvFollowers.text  = String.format(getString(R.string.followerss),response.data.follower_count)
        tvStories.text  = String.format(getString(R.string.stories),response.data.stories_count)

        // The label, icon and row all send a follow request, and profiles whose privacy is
        // "private" ignore the taps. The result arrives in onFollowSuccess.
        tvFollow!!.setOnClickListener {
            if (response.data.user_settings!!.privacy != "private") {
                mPresenter.follow(getMSharedPrefManager().authToken!!,response.data.id)
            }
        }

        imvFollow.setOnClickListener {
            if (response.data.user_settings!!.privacy != "private") {
                mPresenter.follow(getMSharedPrefManager().authToken!!,response.data.id)
            }
        }

        follow.setOnClickListener {
            if (response.data.user_settings!!.privacy != "private") {
                mPresenter.follow(getMSharedPrefManager().authToken!!,response.data.id)
            }
        }

        mBottomSheetDialog.setContentView(sheetView)
        mBottomSheetDialog.show()
    }

    /**
     * Shows the image full screen. Because the dialog is not cancelable, back presses and outside
     * taps leave it open, and only the close button dismisses it.
     */
    private fun showImageDialog(image:String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_chat_image)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        dialog.findViewById<AppCompatImageButton>(R.id.ibChatImageClose).setOnClickListener { dialog.dismiss() }
        Glide.with(this).load(image).into(dialog.findViewById<AppCompatImageView>(R.id.ivChatImage))
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onDeleteCommentSuccess(response: BaseResponse) {
        // Removes the row saved in currentPos by onDeleteCommentClick. If several deletes are tapped
        // before the answers arrive, it holds the position of the last one tapped.
        comments.removeAt(currentPos)
        // Rebuilt over the same list after the removal, as with adds.
        commentsAdapter = CommentsAdapter(this,comments,R.layout.recycler_item_story,storyUserId,this)
        commentsAdapter.notifyDataSetChanged()
        rvComments.adapter = commentsAdapter
    }

    /**
     * The reply's message is forced non-null, so a reply without one throws before the snackbar
     * shows.
     */
    override fun onReportCommentSuccess(response: BaseResponse) {
        CommonUtil.showSnackBar(getMContext(),storyParent,response.message!!,R.color.colorBlack, R.color.colorPrimary)
    }

    override fun onAddCommentSuccess(response: AddCommentResponse) {
        // New comments go to index 0, the top of the list.
        comments.add(0,response.data)
        commentsAdapter = CommentsAdapter(this,comments,R.layout.recycler_item_story,storyUserId,this)
        commentsAdapter.notifyDataSetChanged()
        rvComments.adapter = commentsAdapter
    }

    /**
     * Updates the label of the sheet tvFollow points at, and the isFollow value that the picture
     * tap reads.
     */
    override fun onFollowSuccess(response: FollowResponse) {
        isFollow = response.data.is_follow
        if (response.data.is_follow) {
                tvFollow!!.text = getString(R.string.unFollow)
        } else {
            tvFollow!!.text = getString(R.string.follow)
        }
        CommonUtil.makeToast(this,response.message)
    }

    private var models: ArrayList<ListModel> = ArrayList()
    private var users: ArrayList<SearchResponse.Data>  = ArrayList()
    /**
     * Shows the matches in rvMention under the comment field, with a new adapter for each reply.
     */
    override fun onSearchSuccess(response: SearchResponse) {
        val list: ArrayList<SearchResponse.Data> = ArrayList()
        rvMention.visibility = View.VISIBLE
        list.addAll(response.data)
        rvMention.layoutManager = LinearLayoutManager(this)
        // Up to two rows fit their content. More rows get a fixed height of 140 dp in pixels, for
        // example 140 × 2.0 = 280 px on a density 2.0 screen, and the list scrolls.
        if (list.size <= 2) {
            rvMention.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            rvMention.layoutParams.height = (140 * resources.displayMetrics.density).toInt()
        }
        rvMention.setItemViewCacheSize(list.size)
        val mentionsAdapter = MentionAdapter(this,list,R.layout.recycler_dialog_list_row_with_image,this)
        mentionsAdapter.notifyDataSetChanged()
        rvMention.adapter = mentionsAdapter
    }

    override fun onReportStorySuccess(response: BaseResponse) {
        CommonUtil.makeToast(this,response.message!!)
    }

    /**
     * After a deletion, the main screen starts and finishAffinity closes this task's activities,
     * so back cannot return to the deleted story.
     */
    override fun onDeleteStorySuccess(response: BaseResponse) {
        CommonUtil.makeToast(this,response.message!!)
        MainActivity.startActivity(this, "")
        finishAffinity()
    }

    /**
     * After a block, the flow is the same as after a deletion: the main screen starts and this
     * task's activities close.
     */
    override fun onBlockUserSuccess(response: BaseResponse) {
        CommonUtil.makeToast(this,response.message!!)
        MainActivity.startActivity(this, "")
        finishAffinity()
    }

    /**
     * Shows the error body's message, or a general one when the body is not a BaseResponse with a
     * message.
     */
    override fun onResponseError(errorBody: String) {
        // Also ends a pull-to-refresh that failed on the server side.
        storySwipe.isRefreshing = false
        CommonUtil.showSnackBar(getMContext(),storyParent, CommonUtil.errorMessage(errorBody),R.color.colorBlack, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        storySwipe.isRefreshing = false
        CommonUtil.handleException(getMContext(), t)
    }

    /**
     * Shows the overlay and makes the window ignore touches. Each showProgress must be matched by
     * hideProgress, or the screen stays untouchable.
     */
    override fun showProgress() {
        rel.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgress() {
        rel.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Saves the index for onDeleteCommentSuccess and sends the comment's id from the current list.
     */
    override fun onDeleteCommentClick(position: Int) {
        currentPos = position
        mPresenter.deleteComment(getMSharedPrefManager().authToken!!,storyId,comments[position].id)
    }

    /**
     * Only the story owner may report a comment, and anyone else gets a toast instead. The
     * position argument is not used.
     */
    override fun onReportClick(position: Int,commentId:Int) {
        if (storyUserId == getMSharedPrefManager().userData.id){
            mPresenter.reportComment(getMSharedPrefManager().authToken!!,storyId,commentId)
        } else {
            CommonUtil.makeToast(this,getString(R.string.can_not_report))
        }
    }

    /**
     * Opens the profile sheet of the comment's author through the same getProfile reply as the
     * avatar tap.
     */
    override fun onCommentClick(position: Int,userId:Int) {
        mPresenter.getProfile(getMSharedPrefManager().authToken!!,userId)
    }

    override fun onItemClick(view: View, position: Int) {
        mPresenter.addComment(getMSharedPrefManager().authToken!!,storyId," @${models[position].name} ")
    }

    /**
     * Assigned in initializeComponents. It is read by imvMore, onResponseSuccess and the item
     * listener.
     */
    lateinit var powerMenu: PowerMenu
    // First item blocks the story owner, or deletes the story when it is the user's own; second item reports it
    private val onMenuItemClickListener =
        OnMenuItemClickListener<PowerMenuItem> { position, item ->

            if (position == 0){
                if (storyUserId != getMSharedPrefManager().userData.id){
                    mPresenter.blockUser(getMSharedPrefManager().authToken!!,storyUserId)
                } else {
                    mPresenter.deleteStory(getMSharedPrefManager().authToken!!,storyId)
                }
            } else {
                mPresenter.reportStory(getMSharedPrefManager().authToken!!,storyId)
            }

            powerMenu.dismiss()
        }
    
    /**
     * Entries are only added, so a name picked once is skipped by parseText for the life of the
     * activity.
     */
    var myMentions:ArrayList<String> = ArrayList()
    override fun onItemClick(position:Int,userName: String) {
        myMentions.add("@$userName")
        rvMention.visibility= View.GONE
        val inputMethodManager: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(storyParent.windowToken, 0)
        rvMention.visibility = View.GONE
        // Setting the text fires afterTextChanged. parseText then finds "@ann" in myMentions and
        // keeps the list hidden.
        etComment.setText("${etComment.text.toString().substringBeforeLast('@')}@$userName ")
        etComment.setSelection(etComment.text.toString().length)
        // When storyParent takes focus, the comment field loses it, and its focus listener
        // restores the layout and closes the keyboard.
        storyParent.requestFocus()
        rvMention.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Stops video whenever the activity leaves the screen, so playback does not continue in
        // the background.
        andExoPlayerView.stopPlayer()
    }

    /**
     * Stops playback again when the activity is destroyed, and drops replies still on their way.
     */
    override fun onDestroy() {
        // Asks the presenter to shut down before the base class finishes destroying the activity.
        mPresenter.onDestroy()
        super.onDestroy()
        andExoPlayerView.stopPlayer()
    }
}
