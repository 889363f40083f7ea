/*
 * Shows one row per conversation: each bound row loads the other user's profile image with Glide,
 * fills in their username, the last message and the elapsed-time text, and opens the chat with
 * that user when tapped. The list and row layout come from the constructor and are handed to the
 * parent adapter.
 */
package com.share.ui.main.fragments.messages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.models.main.messages.MessagesModel
import com.share.ui.chat.ChatActivity
import de.hdodenhof.circleimageview.CircleImageView

class MessagesAdapter(context: Context, data: ArrayList<MessagesModel>, layoutId: Int) : ParentRecyclerAdapter<MessagesModel>(context, data, layoutId) {

    /**
     * Kept apart from the parent's context because the click handler casts it to
     * AppCompatActivity, so callers must pass an activity context.
     */
    var context = context

    /**
     * Inflates the layout id given to the constructor; attachToRoot is false because the
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
        )
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        val viewHolder: ViewHolder = holder as ViewHolder
        val model = data[position]

        Glide.with(mcontext).load(model.other_user_data.profile_image).into(viewHolder.itemView.findViewById<CircleImageView>(R.id.imvUserImage))

        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvUserName).text = model.other_user_data.username
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvLastMessage).text = model.last_message
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCreatedAt).text = model.ago_time


        // Set again on every bind so a recycled row opens the chat for the model now bound to it,
        // not the one it showed before.
        viewHolder.itemView.setOnClickListener {
            ChatActivity.startActivity(context as AppCompatActivity, model.other_user_data.id)
        }

    }

    private class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        init {
            setClickableRootView(itemView)
        }
    }

}
