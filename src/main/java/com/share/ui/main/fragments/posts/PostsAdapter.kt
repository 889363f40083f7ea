/*
 * Binds each ShareModel in the list to one row of the layout id given to the constructor. It loads
 * the post image and the author's avatar with Glide, then fills in the view count, city, distance
 * and name. Tapping a row opens ShowEditStoryActivity with the post id. onCreateViewHolder always
 * returns this file's ViewHolder, which is why onBindViewHolder can cast to it. Views are found by
 * id on every bind, not cached in the holder.
 */
package com.share.ui.main.fragments.posts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.share.R
import com.share.base.ParentRecyclerAdapter
import com.share.base.ParentRecyclerViewHolder
import com.share.models.main.share.ShareModel
import com.share.ui.showStory.ShowEditStoryActivity

import de.hdodenhof.circleimageview.CircleImageView

class PostsAdapter(context: Context, data: ArrayList<ShareModel>, layoutId: Int) :
    ParentRecyclerAdapter<ShareModel>(context, data, layoutId) {
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ParentRecyclerViewHolder {
        val viewItem = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder builds this adapter's ViewHolder.
        val viewHolder = holder as ViewHolder
        val model: ShareModel = data[position]

        // Videos show their thumbnail, images show the file itself
        if(model.file_type.equals("video")){
            Glide.with(mcontext)
                .load(model.thumbnail_url)
                .into(viewHolder.itemView.findViewById<RoundedImageView>(R.id.appCompatImageView))
        }else {
            Glide.with(mcontext)
                .load(model.file_url)
                .into(viewHolder.itemView.findViewById<RoundedImageView>(R.id.appCompatImageView))
        }
        Glide.with(mcontext)
            .load(model.user.profile_image)
            .into(viewHolder.itemView.findViewById<CircleImageView>(R.id.imvUserImage))

        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvViews).text = model.views_count.toString()

        // When the user has no city, the city text view is not written to on this bind.
        if(model.user.city!=null){
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCity).text = model.user.city.name
        }

        // The km string resource acts as a format pattern that model.distance is placed into.
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvDistance).text = String.format(mcontext.resources.getString(R.string.km),model.distance)

        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvUsername).text = model.user.fullname
        viewHolder.itemView.setOnClickListener {
            // mcontext must be an AppCompatActivity, or this cast throws on tap.
            ShowEditStoryActivity.startActivity(mcontext as AppCompatActivity,model.id)
        }

    }


    /**
     * Only passes its root view to setClickableRootView and holds no view references.
     */
    private class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        init {
            setClickableRootView(itemView)
        }
    }

}
