package com.share.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.share.listners.OnItemClickListener

/**
 * Base Recyclerview view holder, Use for every recyclerview viewholder
 */
open class ParentRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var clickableRootView: View? = null

    /**
     * Sets the recyclerview item click listener [OnItemClickListener] on the clickable root view,
     * or on the item view if no clickable root view is set.
     * Param: itemClickListener: may be null, then clicks are ignored
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener?) {
        if (clickableRootView != null) {
            // adapterPosition is read when the click happens, not when the listener is set, so it
            // follows the item if it moves.
            clickableRootView!!.setOnClickListener { view -> itemClickListener?.onItemClick(view, adapterPosition) }
        } else {
            itemView.setOnClickListener { view -> itemClickListener?.onItemClick(view, adapterPosition) }
        }
    }

    /**
     * Sets the view [View] that receives item clicks instead of the item view
     * Param: clickableRootView
     */
    fun setClickableRootView(clickableRootView: View) {
        // This only affects listeners set later, so call it before setOnItemClickListener.
        this.clickableRootView = clickableRootView
    }

    fun findViewById(viewId: Int): View {
        return itemView.findViewById(viewId)
    }
}
