/*
 * Lists user search results as rows with a profile image and username, and reports a tapped row's
 * position and username to the listener. Every bind reads its row straight from data, and
 * getItemViewType gives every position its own view type.
 */
package com.share.ui.showStory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.listners.OnMentionClickListener
import com.share.models.SearchResponse

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class MentionAdapter(context: Context, data: ArrayList<SearchResponse.Data>, layoutId: Int, var listener: OnMentionClickListener) : ParentRecyclerAdapter<SearchResponse.Data>(context, data, layoutId) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ParentRecyclerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(
            view
        )
    }


    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        Glide.with(mcontext).load(data.get(position).profileImage)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imvUser))
        holder.itemView.findViewById<TextView>(R.id.tv_row_title).text=data.get(position).username
        holder.itemView.setOnClickListener {
            // The lambda captures position at bind time and reads the username from data only when
            // the tap happens.
            listener.onItemClick(position,data[position].username)
        }

    }

    /**
     * With one view type per position, holders are only reused for the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private class ViewHolder constructor(itemView: View) :
        ParentRecyclerViewHolder(itemView) {
        init {
            setClickableRootView(itemView)
        }
    }
}
