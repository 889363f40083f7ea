/*
 * Shows ListModel entries as rows with a name and a profile picture. onCreateViewHolder inflates
 * the image row layout and wraps it in the inner holder, which caches the text and image views.
 * onBindViewHolder sets the name and the alternating background, loads the picture with Glide, and
 * sends title taps to the parent adapter's click listener.
 */
package com.share.utils.views

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.models.ListModel
import java.util.ArrayList

class ListDialogsWithImageAdapter(context: Context, data: ArrayList<ListModel>) : ParentRecyclerAdapter<ListModel>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_dialog_list_row_with_image, parent, false)
        return ListAdapter(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val holder = holder as ListAdapter
        val model = data.get(position)
        holder.tv_row_title.text = model.name
        // As with the plain list, both colours are set on every bind: even positions are white and
        // odd positions are semi-accent.
        if (position % 2 == 0)
            holder.tv_row_title.setBackgroundColor(Color.WHITE)
        else
            holder.tv_row_title.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.colorSemiAccent))
        // Glide loads profile_image into the row's image view. Because each bind starts a load for
        // the model at that position, a reused holder is pointed at the current item's picture.
        Glide.with(mcontext).load(model.profile_image).into(holder.imUser)
        holder.tv_row_title.setOnClickListener { v -> itemClickListener.onItemClick(v, position) }
    }

    protected inner class ListAdapter(itemView: View) : ParentRecyclerViewHolder(itemView) {
        var tv_row_title: TextView
        var imUser: ImageView

        /**
         * Both views are looked up once here, so binds only assign content and never search the
         * view tree.
         */
        init {
            setClickableRootView(itemView)
            imUser = itemView.findViewById(R.id.imvUser)
            tv_row_title = itemView.findViewById(R.id.tv_row_title)
        }
    }
}
