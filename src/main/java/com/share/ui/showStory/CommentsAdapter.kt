/*
 * Binds story comments into list rows showing the author's image, username and text, and decides
 * for each row whether the current user gets an action icon. A row's icon appears when the current
 * user owns the story (storyUserId) or wrote that comment. Tapping the icon records the row's
 * position and comment id in currentPos and currentId, then opens one shared popup menu. The
 * menu's listener reads those two fields, so the icon tap must set them before any menu item is
 * chosen. Every user action goes out through listenerEdit; the adapter itself never changes data.
 */
package com.share.ui.showStory

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.listners.OnEditStoryClickListener
import com.share.models.showStory.comments.CommentModel
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * storyUserId is compared with the stored current user's id on every bind, and listenerEdit
 * receives delete, report and row taps.
 */
class CommentsAdapter(
    context: Context,
    data: ArrayList<CommentModel>,
    layoutId: Int,
    var storyUserId: Int,
    var listenerEdit: OnEditStoryClickListener,
) : ParentRecyclerAdapter<CommentModel>(context, data, layoutId) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    private class ViewHolder constructor(itemView: View) :
        ParentRecyclerViewHolder(itemView) {
        init {
            setClickableRootView(itemView)
        }
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val mViewHolder = (holder as ViewHolder)
        val model: CommentModel = data.get(position)
        Glide.with(mcontext).load(model.user.profile_image)
            .into(mViewHolder.itemView.findViewById<CircleImageView>(R.id.imvUserImage))
        mViewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvUsername).setText(model.user.username)
        mViewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvComment).setText(model.comment)
        // The story owner may act on every comment, and anyone else only on their own. With
        // storyUserId 5 and current user 5, every row shows the icon; with current user 7, only
        // rows whose model.user.id is 7 do.
        if (storyUserId == mSharedPrefManager.getUserData().id) {
           mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit).visibility=View.VISIBLE
            mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit).setOnClickListener {
                listenerEdit.onDeleteCommentClick(position)
            }

        } else if (model.user.id == mSharedPrefManager.getUserData().id) {
            mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit).visibility=View.VISIBLE
            mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit).setOnClickListener {
                listenerEdit.onDeleteCommentClick(position)
            }

        }else{
            // GONE also removes the icon's space from the row layout.
            mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit).visibility=View.GONE
        }

        mViewHolder.itemView.setOnClickListener {
            // A row tap forwards the author's id only for other users' comments, so tapping one's
            // own comment does nothing.
            if (mSharedPrefManager.getUserData().id != model.user.id)
            listenerEdit.onCommentClick(position, model.user.id)

        }
        // This listener is set last, so a tap on the icon saves this row's position and comment id
        // and then shows the menu anchored to the icon.
        mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit).setOnClickListener {

            currentPos = position
            currentId = model.id
            powerMenu.setOnMenuItemClickListener(onMenuItemClickListener)
            powerMenu.showAsDropDown(mViewHolder.itemView.findViewById<AppCompatImageView>(R.id.imvEdit))
        }
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * These are shared between the icon tap and the menu listener; they hold the last tapped row
     * until the next tap.
     */
    var currentPos = 0
    var currentId: Int = 0

    private val delete: String

    private val report: String

    /**
     * Labels are Arabic when the stored app language is "ar" and English otherwise. This block
     * must stay above powerMenu, because property initializers and init blocks run in declaration
     * order and the builder reads delete and report.
     */
    init {
        delete = if (mLanguagePrefManager.getAppLanguage() == "ar") "حذف التعليق"
        else "Delete comment"
        report = if (mLanguagePrefManager.getAppLanguage() == "ar") "إبلاغ عن مشكلة" else
            "Report a problem"
    }

    /**
     * The menu is built once per adapter and reused by every row; its items are delete then
     * report, which fixes the indices the listener checks.
     */
    private val powerMenu: PowerMenu = PowerMenu.Builder(mcontext)
        .addItem(
            PowerMenuItem(
                delete, false
            )
        ) // add an item.
        .addItem(
            PowerMenuItem(
                report, false
            )
        ) // add an item.
        .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT) // Animation start point (TOP | LEFT).
        .setMenuRadius(10f) // sets the corner radius.
        .setMenuShadow(10f) // sets the shadow.
        .setTextColor(ContextCompat.getColor(mcontext, R.color.colorPrimary))
        .setTextGravity(Gravity.CENTER)
        .setDivider(ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary)))
        .setDividerHeight(1).setTextSize(12)
        .setTextTypeface(
            ResourcesCompat.getFont(
                context,
                R.font.elmessiri_medium
            )!!
        )
        .setMenuColor(Color.WHITE)
        .setSelectedMenuColor(ContextCompat.getColor(mcontext, R.color.colorPrimary))
        .build()

    // First item acts on the comment, second one reports it
    private val onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem> =
        OnMenuItemClickListener<PowerMenuItem> { position, item ->
            if (position == 0) {
                listenerEdit.onDeleteCommentClick(currentPos)
            } else {
                listenerEdit.onReportClick(currentPos, currentId)
            }
            // The menu is dismissed after either choice, so the shared menu is closed before
            // another row opens it.
            powerMenu.dismiss()
        }


}
