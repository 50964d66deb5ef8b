// Stand-in for PhotoView (com.github.chrisbanes:PhotoView 2.x, not served here): an image view without
// the zoom gestures.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Unlike PhotoView, this has no setScale or tap listeners.
 */
class PhotoView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
