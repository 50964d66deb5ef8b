// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview 1.5.x, not served here): only the
// members the app calls. A RecyclerView that snaps to one item and reports its current item; the
// transition time and the item transformer are kept, not applied.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class DiscreteScrollView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val listeners = ArrayList<OnItemChangedListener<ViewHolder?>>()
    var currentItem = 0
        private set
    var transitionTimeMillis = 0
        private set
    var transformer: ScaleTransformer? = null
        private set

    init {
        // The library lays out items with its own layout manager and rejects any other. This stub
        // instead sets a horizontal LinearLayoutManager with a PagerSnapHelper, and setOrientation
        // simply replaces it.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
    }

    fun setOrientation(orientation: DSVOrientation) {
        layoutManager = LinearLayoutManager(context, orientation.recyclerOrientation, false)
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTimeMillis = millis
    }

    fun setItemTransformer(transformer: ScaleTransformer) {
        this.transformer = transformer
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnItemChangedListener(listener: OnItemChangedListener<*>) {
        listeners.add(listener as OnItemChangedListener<ViewHolder?>)
    }

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        changeItem(position)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().takeIf { it >= 0 }?.let(::changeItem)
        }
    }

    private fun changeItem(position: Int) {
        if (position == currentItem) return
        currentItem = position
        listeners.forEach { it.onCurrentItemChanged(findViewHolderForAdapterPosition(position), position) }
    }

    interface OnItemChangedListener<T : ViewHolder?> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }
}
