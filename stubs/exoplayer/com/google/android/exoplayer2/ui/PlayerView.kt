// Stand-in for ExoPlayer 2.11's PlayerView (com.google.android.exoplayer:exoplayer-ui, not served in that
// version): only the members the app calls. An empty view that holds its player and shows nothing.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @set:JvmName("assignPlayer")
    var player: SimpleExoPlayer? = null

    /** The library's Java setter, which callers also use by name. */
    fun setPlayer(player: SimpleExoPlayer?) {
        this.player = player
    }

    /**
     * This does nothing, while ExoPlayer's PlayerView colours its shutter view with it.
     */
    fun setShutterBackgroundColor(color: Int) {}
}
