package com.zendeto.profileanalyzer.ui.adapters

import com.pritador.instalib.database.models.StoryModel

/**
 * The owner's stories with their viewer counts; a tap reports the story.
 */
class StoryListAdapter(private val list: List<StoryModel>?, private val onClick: (StoryModel?) -> Unit) : StoryPickerAdapter(list.orEmpty()) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // With a null list the base gets an empty one, so no row binds and get() is never reached.
        holder.itemView.setOnClickListener { onClick(list?.get(position)) }
    }
}
