/*
 * Shows chat messages in a RecyclerView with one of six row layouts, chosen by whether a message
 * belongs to the current user and whether it is text, image or video. getItemViewType picks the
 * layout constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * profile picture, the elapsed time and the text, image or video view. For image and video rows,
 * the message field holds the media source rather than text. Tapping an image row opens a
 * full-screen picture dialog, and tapping a video row starts PlayVideoActivity.
 */
package com.share.ui.chat

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.potyvideo.library.AndExoPlayerView
import com.share.R
import com.share.base.ParentRecyclerViewHolder
import com.share.models.chat.ChatModel
import com.share.ui.chat.playVideo.PlayVideoActivity

import de.hdodenhof.circleimageview.CircleImageView

/**
 * context is used for Glide loads and the image dialog, and it is cast to AppCompatActivity when a
 * video row is tapped. data is read by position on every count, type and bind call, so any change
 * to it needs the matching RecyclerView notify call.
 */
class ChatAdapter(var context: Context, var data: ArrayList<ChatModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These six values are the only ones getItemViewType returns, and onCreateViewHolder maps each
     * one to its own layout.
     */
    companion object {
        private const val VIEW_TYPE_MESSAGE_SENT = 1;
        private const val VIEW_TYPE_MESSAGE_RECEIVED = 2;
        private const val VIEW_TYPE_IMAGE_SENT = 3;
        private const val VIEW_TYPE_IMAGE_RECEIVED = 4;
        private const val VIEW_TYPE_VIDEO_SENT = 5;
        private const val VIEW_TYPE_VIDEO_RECEIVED = 6;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        var view: View? = null
        when (viewType) {
            VIEW_TYPE_MESSAGE_SENT -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_text_me, parent, false)
            }
            VIEW_TYPE_MESSAGE_RECEIVED -> {

                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_text_other, parent, false)
            }
            VIEW_TYPE_IMAGE_SENT -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_image_me, parent, false)
            }
            VIEW_TYPE_IMAGE_RECEIVED -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_image_other, parent, false)
            }

            VIEW_TYPE_VIDEO_SENT -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_video_me, parent, false)
            }
            VIEW_TYPE_VIDEO_RECEIVED -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_video_other, parent, false)
            }


        }

        // Every value that getItemViewType returns is matched above, so view is set here; any
        // other viewType would make the !! throw a NullPointerException.
        return ViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Example: message_position "current" with message_type "image" gives 3, and any other
     * position with a type such as "audio" gives 6.
     */
    override fun getItemViewType(position: Int): Int {

        /*
        * Messages of the current user use the "sent" types, all others the "received" types.
        * Any message type other than text or image is shown as video.
        * */

        if (data.get(position).message_position.equals("current")) {

            when (data.get(position).message_type) {

                "text" -> {

                    return VIEW_TYPE_MESSAGE_SENT

                }

                "image" -> {

                    return VIEW_TYPE_IMAGE_SENT

                }


                else -> {

                    return VIEW_TYPE_VIDEO_SENT

                }


            }
        } else {

            when (data.get(position).message_type) {

                "text" -> {

                    return VIEW_TYPE_MESSAGE_RECEIVED

                }

                "image" -> {

                    return VIEW_TYPE_IMAGE_RECEIVED

                }

                else -> {

                    return VIEW_TYPE_VIDEO_RECEIVED

                }


            }

        }


    }

    /**
     * Binding switches on message_type as getItemViewType does: a type other than "text" or
     * "image" gets a video layout and is bound as a video.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Every holder comes from onCreateViewHolder, which always builds this adapter's
        // ViewHolder, so the cast holds.
        val viewholder = holder as ViewHolder

        val chat = data.get(position)

        when (chat.message_type) {

            "text" -> {

                // All three branches look up imvUserImage and tvSince, so every one of the six
                // layouts must contain both ids; the lookups run again on every bind.
                Glide.with(context).load(chat.sender_data.profile_image)
                    .into(viewholder.itemView.findViewById<CircleImageView>(R.id.imvUserImage))

                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvSince).text = chat.ago_time

                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvMessage).text = chat.message


            }

            "image" -> {

                Glide.with(context).load(chat.sender_data.profile_image)
                    .into(viewholder.itemView.findViewById<CircleImageView>(R.id.imvUserImage))

                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvSince).text = chat.ago_time

                // For image messages, the message text is the location Glide loads into
                // imvMessage.
                Glide.with(context).load(chat.message)
                    .into(viewholder.itemView.findViewById<AppCompatImageView>(R.id.imvMessage))


                // The whole row is the tap target, and the listener is replaced on each bind, so a
                // recycled row opens the image of the message it now shows.
                viewholder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        showImageDialog(chat.message)

                    }

                })


            }

            else -> {

                Glide.with(context).load(chat.sender_data.profile_image)
                    .into(viewholder.itemView.findViewById<CircleImageView>(R.id.imvUserImage))

                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvSince).text = chat.ago_time

                // For video messages, message is handed to the inline player as its source.
                viewholder.itemView.findViewById<AndExoPlayerView>(R.id.vpMessage).setSource(chat.message)

                viewholder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        // Building the adapter with a Context that is not an AppCompatActivity
                        // makes this cast throw when the row is tapped.
                        PlayVideoActivity.startActivity(context as AppCompatActivity, chat.message)

                    }

                })

            }


        }

    }


    /**
     * The holder keeps no view references, so binding finds each view by id.
     */
    private class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        init {
            setClickableRootView(itemView)
        }
    }


    /**
     * A new Dialog is built on each tap, with no title bar, stretched to fill the screen in both
     * directions and centered, and it shows the image at the given location.
     */
    private fun showImageDialog(image: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_chat_image)

        val window = dialog.getWindow()

        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog.findViewById<AppCompatImageButton>(R.id.ibChatImageClose).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    dialog.dismiss()
                }

            }
        )

        Glide.with(context).load(image).into(dialog.findViewById<AppCompatImageView>(R.id.ivChatImage))



        dialog.getWindow()!!.setGravity(Gravity.CENTER)

        // Because the dialog is not cancelable, neither back nor an outside tap closes it; the
        // close button set up above is the way out.
        dialog.setCancelable(false)
        dialog.show()
    }


}
