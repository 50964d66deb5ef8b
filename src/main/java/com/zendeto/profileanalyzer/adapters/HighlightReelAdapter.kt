/*
 * Shows highlight reels as rows, each with a round thumbnail loaded through ImageLoader and a
 * title, and passes the tapped reel to onItemClick. Each view holder's row is inflated once in
 * onCreateViewHolder and refilled in onBindViewHolder, which looks up the child views by id on
 * every bind.
 */
package com.zendeto.profileanalyzer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.pritador.instalib.models.HighlightReelModel
import de.hdodenhof.circleimageview.CircleImageView

class HighlightReelAdapter(private val items: List<HighlightReelModel>?, val onItemClick: (HighlightReelModel?) -> Unit) : RecyclerView.Adapter<HighlightReelAdapter.HighlightViewHolder>() {

    class HighlightViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    override fun onBindViewHolder(holder: HighlightViewHolder, position: Int) {
        val view = holder.rootView.findViewById<CircleImageView>(R.id.img_item_highlight)

        /**
         * With a null list, or a reel with no cropped thumbnail, a null URL is handed to
         * ImageLoader.
         */
        ImageLoader.loadImage(view, items?.get(position)?.croppedThumbnailUrl)

        holder.rootView.findViewById<AppCompatTextView>(R.id.txt_title).text = items?.get(position)?.title

        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The position captured when the row was bound picks which reel is reported to the
                // callback.
                onItemClick(items?.get(position))
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightViewHolder {
        return HighlightViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_highlight_reel, parent, false))
    }

    override fun getItemCount(): Int {
        // The list must be non-null here, because the non-null assertion throws otherwise.
        return items!!.size
    }

}
