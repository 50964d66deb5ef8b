/*
 * Shows stories as rows of item_story. onCreateViewHolder inflates a row, the holder looks up its
 * two views once, and onBindViewHolder fills them from the story at that position.
 * StoryListAdapter builds on this class: it calls this bind and then adds a click handler.
 */
package com.zendeto.profileanalyzer.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritador.instalib.database.models.StoryModel
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.utils.ImageLoader

/**
 * The owner's stories, each as its thumbnail and viewer count.
 */
open class StoryPickerAdapter(private val stories: List<StoryModel>) : RecyclerView.Adapter<StoryPickerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.img_post)
        val viewerCount: TextView = view.findViewById(R.id.txt_view_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(ImageLoader.inflate(parent, R.layout.item_story, attachToRoot = false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoader.loadImage(holder.thumbnail, stories[position].thumbnailUrl)
        // The count does two jobs here: it picks the plural form and it fills the format argument.
        // So 1 gives the singular text and 3 gives the plural text with 3 in it. The number shown
        // is the story's mediaCount.
        holder.viewerCount.text = holder.itemView.resources.getQuantityString(R.plurals.story_viewers, stories[position].mediaCount, stories[position].mediaCount)
    }

    override fun getItemCount() = stories.size
}
