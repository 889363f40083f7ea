/*
 * Binds ShareModel items into recycler rows for the share list. Each row shows a media preview,
 * the poster's avatar, name and city, a view count and a distance text, all looked up by id in the
 * row's view. Images load through Glide. Tapping a row reports the row's position and the item's
 * id to the OnStoryClickListener passed in.
 */
package com.share.ui.main.fragments.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.listners.OnStoryClickListener
import com.share.models.main.share.ShareModel
import de.hdodenhof.circleimageview.CircleImageView

/**
 * layout_id is the row layout inflated for every item, and listner receives every row tap.
 */
class ShareAdapter(
    context: Context, data: ArrayList<ShareModel>, layout_id: Int,
    private var listner: OnStoryClickListener
) :
    ParentRecyclerAdapter<ShareModel>(context, data, layout_id) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {

        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout's params are applied.
        val view: View = LayoutInflater.from(parent.context).inflate(
            layoutId,
            parent, false
        )
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        val holder: ViewHolder = holder as ViewHolder
        val model = data[position]
        // Videos show their thumbnail, other files the file itself
        if (model.file_type == "video") {
            Glide.with(mcontext).load(model.thumbnail_url).into(
                holder.itemView.findViewById(R.id.appCompatImageView) as RoundedImageView
            )
        } else {
            Glide.with(mcontext).load(model.file_url).into(
                holder.itemView.findViewById(R.id.appCompatImageView) as RoundedImageView
            )
        }

        // The avatar URL comes from the nested user object, as do the city and name set below; the
        // distance text uses the km string resource as a format pattern filled with
        // model.distance.
        Glide.with(mcontext).load(model.user.profile_image).into(
            holder.itemView.findViewById(R.id.imvUserImage) as CircleImageView
        )

        (holder.itemView.findViewById(R.id.tvViews) as AppCompatTextView).text = model.views_count.toString()
        // user.city is nullable; without a city the text is cleared, as the row may be recycled.
        if (model.user.city != null)
        (holder.itemView.findViewById(R.id.tvCity) as AppCompatTextView).text = model.user.city.name
        else (holder.itemView.findViewById(R.id.tvCity) as AppCompatTextView).text = ""

        (holder.itemView.findViewById(R.id.tvDistance) as AppCompatTextView).text = String.format(
            mcontext.resources.getString(R.string.km),model.distance
        )

        (holder.itemView.findViewById(R.id.tvUsername) as AppCompatTextView).text = model.user.fullname

        // The listener is set again on each bind, so a recycled row reports the position and id of
        // the item it now shows.
        holder.itemView.setOnClickListener(View.OnClickListener {

            listner.onItemClick(position, model.id)

        })

    }

    private inner class ViewHolder(view: View) :
        ParentRecyclerViewHolder(view) {
        init {
            setClickableRootView(view)
        }
    }

}
