/*
 * Binds the downloaded posts to rows showing owner name and caption, and passes taps to the
 * screen's callbacks. A tap on the row gives the item to onClick. A tap on the share, repost or
 * delete button gives it to onAction with the matching PostAction. The adapter edits the caller's
 * own ArrayList, so removeItem changes that list and tells the RecyclerView which row went.
 */
package com.zendeto.profileanalyzer.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.models.DownloadedPostEntityModel
import com.zendeto.profileanalyzer.options.PostAction

/**
 * The downloaded posts: owner and caption; a tap opens one, its buttons share, repost or delete it.
 */
class DownloadEntityListAdapter(
    private val items: ArrayList<DownloadedPostEntityModel>,
    private val onClick: (DownloadedPostEntityModel?) -> Unit,
    private val onAction: (DownloadedPostEntityModel?, PostAction) -> Unit
) : RecyclerView.Adapter<DownloadEntityListAdapter.Holder>() {

    class Holder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * This is the same list the adapter edits, not a copy; changes made through it reach no notify
     * call.
     */
    fun getItems(): MutableList<DownloadedPostEntityModel>? = items

    fun removeItem(item: DownloadedPostEntityModel) {
        // indexOf compares with equals, so an item not in the list (-1) is ignored, and among
        // equal items only the first goes.
        val position = items.indexOf(item)
        if (position >= 0) {
            items.removeAt(position)
            // Notifying after the removal lets the RecyclerView drop just that row and shift the
            // ones below it.
            notifyItemRemoved(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_downloaded_post, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.rootView.findViewById<TextView>(R.id.txt_username).text = item.username
        holder.rootView.findViewById<TextView>(R.id.txt_caption).text = item.text
        holder.rootView.setOnClickListener { onClick(item) }
        // The listeners are set again on each bind, so a recycled row always reports the item it
        // now shows.
        mapOf(R.id.btn_share to PostAction.SHARE, R.id.btn_repost to PostAction.REPOST, R.id.btn_delete to PostAction.DELETE).forEach { (id, action) ->
            holder.rootView.findViewById<View>(id).setOnClickListener { onAction(item, action) }
        }
    }
}
