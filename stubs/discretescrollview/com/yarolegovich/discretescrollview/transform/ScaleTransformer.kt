// Stand-in for DiscreteScrollView's ScaleTransformer (com.yarolegovich:discrete-scrollview 1.5.x, not
// served here): only the members the app calls. It holds its minimum scale.
package com.yarolegovich.discretescrollview.transform

class ScaleTransformer private constructor(val minScale: Float) {
    class Builder {
        private var minScale = 0.8f

        fun setMinScale(scale: Float) = apply { minScale = scale }

        fun build() = ScaleTransformer(minScale)
    }
}
