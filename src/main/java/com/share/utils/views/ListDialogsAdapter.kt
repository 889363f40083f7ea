/*
 * Shows a list of ListModel names as rows in a RecyclerView. onCreateViewHolder inflates the plain
 * row layout and wraps it in the inner holder. onBindViewHolder fills in the title, stripes the
 * row background and sends title taps to the click listener held by the parent adapter.
 */
package com.share.utils.views

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.models.ListModel
import java.util.ArrayList

class ListDialogsAdapter(context: Context, data: ArrayList<ListModel>) : ParentRecyclerAdapter<ListModel>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_dialog_list_row, parent, false)
        return ListAdapter(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val holder = holder as ListAdapter
        var model = data.get(position)
        holder.tv_row_title.text = model.name
        // Both branches set a colour because holders are reused and would otherwise keep an old
        // row's background: positions 0, 2, 4 get white, and 1, 3, 5 get the semi-accent colour.
        if (position % 2 == 0)
            holder.tv_row_title.setBackgroundColor(Color.WHITE)
        else
            holder.tv_row_title.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.colorSemiAccent))
        // The listener gets the position this row was bound with.
        holder.tv_row_title.setOnClickListener { v -> itemClickListener.onItemClick(v, position) }
    }

    protected inner class ListAdapter(itemView: View) : ParentRecyclerViewHolder(itemView) {
        var tv_row_title: TextView

        /**
         * The title view is looked up once per holder, so every later bind reuses the same
         * reference.
         */
        init {
            setClickableRootView(itemView)
            tv_row_title = itemView.findViewById(R.id.tv_row_title)
        }
    }
}
