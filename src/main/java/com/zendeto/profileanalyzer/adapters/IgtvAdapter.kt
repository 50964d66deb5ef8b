/*
 * Shows IGTVModel thumbnails, each with a type badge and a hidden checkbox, and either reports a
 * tapped item or collects a multi-item selection. The selection lives in selectedPositions and
 * selectedItems, which only the checkbox listener set in onBindViewHolder changes. A tap in
 * selection mode toggles that checkbox, so taps and direct checkbox presses update the lists the
 * same way. enableSelectionMode and disableSelectionMode flip the mode and rebind every row so the
 * checkboxes show or hide. Binding the last row calls onBottomReached.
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
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.google.android.material.checkbox.MaterialCheckBox
import com.pritador.instalib.models.IGTVModel

class IgtvAdapter(private val items: List<IGTVModel>?, val onItemClick: (IGTVModel?) -> Unit, private val onBottomReached: () -> Unit) :
    RecyclerView.Adapter<IgtvAdapter.IgtvViewHolder>() {

    class IgtvViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * Public so callers can read which positions are checked. Entries are appended in the order
     * rows were checked.
     */
    val selectedPositions = ArrayList<Int>()
    /**
     * Holds the items for selectedPositions. Unchecking removes the first entry equal to the item,
     * using the model's equality.
     */
    val selectedItems = ArrayList<IGTVModel>()
    private var selectionMode = false

    fun enableSelectionMode() {
        selectionMode = true
        // Every row is rebound so that checkbox visibility follows the new mode.
        notifyDataSetChanged()
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    /**
     * Clears the selection, so selection mode starts again with no row checked.
     */
    fun disableSelectionMode() {
        selectionMode = false
        notifyDataSetChanged()
        selectedItems.clear()
        selectedPositions.clear()
    }

    override fun onBindViewHolder(holder: IgtvViewHolder, position: Int) {
        val view = holder.rootView.findViewById<AppCompatImageView>(R.id.img_post)

        ImageLoader.loadImage(view, items?.get(position)?.thumbnailUrl)


        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggling the checkbox fires the checked listener set further down, which keeps
                // both selection lists in step.
                if (isSelectionMode()) {
                    holder.rootView.findViewById<MaterialCheckBox>(ResourceIds.checkbox).isChecked =
                        !holder.rootView.findViewById<MaterialCheckBox>(
                            ResourceIds.checkbox
                        ).isChecked
                } else {
                    onItemClick(items?.get(position))
                }
            }
        })

        // Detach the listener so restoring the checked state does not change the selection
        holder.rootView.findViewById<MaterialCheckBox>(ResourceIds.checkbox).setOnCheckedChangeListener(null)

        // Checked state is restored from selectedPositions, so a recycled view shows its new
        // position's state rather than the state of the row it held before.
        if (selectedPositions.contains(position)) {
            holder.rootView.findViewById<MaterialCheckBox>(ResourceIds.checkbox).isChecked = true
        } else {
            holder.rootView.findViewById<MaterialCheckBox>(
                ResourceIds.checkbox
            ).isChecked = false
        }

        holder.rootView.findViewById<MaterialCheckBox>(ResourceIds.checkbox).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                    if (isChecked) {
                        // The position and item are stored together, so both lists grow by one for
                        // each check.
                        selectedPositions.add(position)
                        items?.get(position)?.let { selectedItems.add(it) }
                    } else {
                        // On this Int list Kotlin's remove takes a value, not an index, so
                        // unchecking position 5 removes the element 5 rather than the entry at
                        // index 5.
                        selectedPositions.remove(position)
                        items?.get(position)?.let { selectedItems.remove(it) }
                    }
                }
            }
        )

        // The checkbox is shown only in selection mode. Because it is GONE otherwise, outside that
        // mode only row taps reach onItemClick.
        if (selectionMode) {
            holder.rootView.findViewById<MaterialCheckBox>(ResourceIds.checkbox).visibility =
                VISIBLE
        } else {
            holder.rootView.findViewById<MaterialCheckBox>(ResourceIds.checkbox).visibility =
                GONE
        }

        when {
            // The type name picks the badge. "GraphVideo" shows ic_videocam_black_24dp and
            // "GraphSidecar" shows ic_post_list_white_24dp. Any other value, including a null
            // item, hides the badge, so a recycled row never keeps a stale badge.
            items?.get(position)?.__typename == "GraphVideo" -> {
                holder.rootView.findViewById<AppCompatImageView>(ResourceIds.img_type_indicator)
                    .visibility =
                    VISIBLE
                holder.rootView.findViewById<AppCompatImageView>(ResourceIds.img_type_indicator)
                    .setImageResource(R.drawable.ic_videocam_black_24dp)
            }
            items?.get(position)?.__typename == "GraphSidecar" -> {
                holder.rootView.findViewById<AppCompatImageView>(ResourceIds.img_type_indicator)
                    .visibility =
                    VISIBLE
                holder.rootView.findViewById<AppCompatImageView>(ResourceIds.img_type_indicator)
                    .setImageResource(R.drawable.ic_post_list_white_24dp)
            }
            else -> {
                holder.rootView.findViewById<AppCompatImageView>(ResourceIds.img_type_indicator)
                    .visibility =
                    GONE
            }
        }

        // The last item was bound, so the caller can load the next page
        if (position == items!!.size - 1) {
            // With 10 items this fires when position 9 binds, and it fires again each time that
            // row is rebound, for example after a selection-mode change.
            onBottomReached.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IgtvViewHolder {
        return IgtvViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_igtv_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row ever binds and the non-null assertion in
        // onBindViewHolder is never reached.
        return items?.size ?: 0
    }

}
