/*
 * Lists story viewers from a list that may be null; a null list shows as empty. Each bind looks up
 * the row's views by id and fills in the photo, the name and the watched count. It then sets a tap
 * on the row to pass that row's viewer to onClick.
 */
package com.zendeto.profileanalyzer.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritador.instalib.database.models.UserStoryViewCountModel
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.utils.ImageLoader

/**
 * Story viewers, each with how many of the owner's stories they watched; a tap reports the viewer.
 */
class StoryViewersAnalysisAdapter(private val list: List<UserStoryViewCountModel>?, private val onClick: (UserStoryViewCountModel?) -> Unit) :
    RecyclerView.Adapter<StoryViewersAnalysisAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(ImageLoader.inflate(parent, R.layout.item_story_viewer, attachToRoot = false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewer = list?.get(position)
        ImageLoader.loadImage(holder.itemView.findViewById<ImageView>(R.id.profile_photo), viewer?.profilePhotoUrl)
        holder.itemView.findViewById<TextView>(R.id.txt_user_name).text = viewer?.userName
        /**
         * A null viewer or a null count falls back to 0, both for the plural form and for the
         * number shown.
         */
        holder.itemView.findViewById<TextView>(R.id.txt_view_count).text =
            holder.itemView.resources.getQuantityString(R.plurals.stories_watched, viewer?.countValue ?: 0, viewer?.countValue ?: 0)
        holder.itemView.setOnClickListener { onClick(viewer) }
    }

    /**
     * A null list gives 0 rows, so no row is bound with a null list.
     */
    override fun getItemCount() = list?.size ?: 0
}
