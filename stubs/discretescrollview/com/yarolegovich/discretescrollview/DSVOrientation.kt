// Stand-in for DiscreteScrollView's orientation (com.yarolegovich:discrete-scrollview 1.5.x, not served
// here): only the value the app uses.
package com.yarolegovich.discretescrollview

import androidx.recyclerview.widget.RecyclerView

enum class DSVOrientation(val recyclerOrientation: Int) {
    HORIZONTAL(RecyclerView.HORIZONTAL)
}
