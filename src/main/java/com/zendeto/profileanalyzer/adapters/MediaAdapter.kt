/*
 * Shows media items as horizontal tiles in a RecyclerView. Each tile has a rounded thumbnail, a
 * like count and a comment count, and a count that is null is hidden. Tapping a tile passes its
 * MediaModel to onClickItem.
 */
package com.zendeto.profileanalyzer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.pritador.instalib.database.models.MediaModel

class MediaAdapter(
    private val mediaList: List<MediaModel>?,
    val onClickItem: (MediaModel?) -> Unit
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        return MediaViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_horizontal_post_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val image = holder.rootView.findViewById<ImageView>(ResourceIds.img_post)
        // The corner radius dimension is read in pixels as a float and truncated to Int, and the
        // thumbnail is cached on disk with DiskCacheStrategy.ALL.
        ImageLoader.loadThumbnail(
            image,
            mediaList?.get(position)?.thumbnailUrl,
            holder.rootView.resources.getDimension(R.dimen.corner_radius).toInt(),
            DiskCacheStrategy.ALL
        )

        val likeCount = holder.rootView.findViewById<TextView>(ResourceIds.txt_like_count)
        // A null count (a story's tile has none) is not shown.
        likeCount.text = mediaList?.get(position)?.likeCount.toString()
        // Visibility is set on every bind, so a recycled tile that hid its count shows it again
        // when the new item has one; the "null" text from toString stays hidden.
        likeCount.isVisible = mediaList?.get(position)?.likeCount != null

        val commentCount = holder.rootView.findViewById<TextView>(ResourceIds.txt_comment_count)
        commentCount.text = mediaList?.get(position)?.commentCount.toString()
        // Works like the like count: a null comment count becomes the text "null", and this line
        // hides the view.
        commentCount.isVisible = mediaList?.get(position)?.commentCount != null

        holder.rootView.setOnClickListener {
            onClickItem(mediaList?.get(position))
        }
    }

    override fun getItemCount(): Int {
        // A null list shows no tiles.
        return mediaList?.size ?: 0
    }

    class MediaViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
