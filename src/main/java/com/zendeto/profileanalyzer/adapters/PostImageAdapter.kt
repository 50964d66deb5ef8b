/*
 * Shows HightlightItemModel thumbnails with a checkbox for multi-select and a type indicator, and
 * reports tapped items through onItemClick. The selection lists change only through the checkbox
 * listener attached on each bind. In selection mode a row tap toggles the checkbox, so both routes
 * go through that listener. The selectionMode flag decides whether the checkboxes show and whether
 * a tap selects the row or reports the item.
 */
package com.zendeto.profileanalyzer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.google.android.material.checkbox.MaterialCheckBox
import com.pritador.instalib.models.HightlightItemModel

class PostImageAdapter(private val items: List<HightlightItemModel>?, val onItemClick: (HightlightItemModel?) -> Unit) : RecyclerView.Adapter<PostImageAdapter.PostViewHolder>() {

    class PostViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * Kotlin's remove on this Int list takes a value, so unchecking position 3 drops the element
     * 3, not the entry at index 3.
     */
    val selectedPositions = ArrayList<Int>()
    /**
     * Kept in step with selectedPositions by the checkbox listener. Removal drops the first entry
     * equal to the item.
     */
    val selectedItems = ArrayList<HightlightItemModel>()
    private var selectionMode = false

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val view = holder.rootView.findViewById<AppCompatImageView>(R.id.img_post)

        ImageLoader.loadImage(view, items?.get(position)?.thumbnailUrl)

        // Detach the listener so restoring the checked state does not change the selection
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)

        // Restoring from selectedPositions keeps a recycled row from showing the checked state of
        // the position it held before.
        if (selectedPositions.contains(position)) {
            holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked = true
        } else {
            holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked = false
        }

        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    // Each check appends one position and, when the item is non-null, one item, so
                    // both lists grow in step.
                    selectedPositions.add(position)
                    items?.get(position)?.let { selectedItems.add(it) }
                } else {
                    selectedPositions.remove(position)
                    items?.get(position)?.let { selectedItems.remove(it) }
                }
            }
        })

        if (selectionMode) {
            holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).visibility = VISIBLE
        } else {
            holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).visibility = GONE
        }

        // "GraphStoryVideo" shows the indicator and "GraphStoryImage" hides it, while any other
        // type name leaves its visibility as it was.
        if (items?.get(position)?.__typename == "GraphStoryVideo") {
            holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = VISIBLE
        } else if (items?.get(position)?.__typename == "GraphStoryImage") {
            holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = GONE
        }

        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (selectionMode) {
                    // Flipping the checkbox fires the listener above, which updates
                    // selectedPositions and selectedItems.
                    holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked = !holder.rootView.findViewById<MaterialCheckBox>(
                            R.id.checkbox).isChecked
                } else {
                    // The position captured at bind time picks the item passed to the callback.
                    onItemClick(items?.get(position))
                }
            }
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        return PostViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_post_image, parent, false))

    }

    override fun getItemCount(): Int {
        // The list must be non-null here, because the non-null assertion throws when the count is
        // requested.
        return items!!.size
    }

}
