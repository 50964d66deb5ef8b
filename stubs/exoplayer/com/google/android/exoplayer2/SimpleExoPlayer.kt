// Stand-in for ExoPlayer 2.11's SimpleExoPlayer (com.google.android.exoplayer:exoplayer-core, served only as
// 2.19.1, which lacks the calls the app makes): only the members the app calls. It plays and renders
// nothing; it records what it is told: the prepared source, play-when-ready and whether it was released.
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.source.MediaSource

class SimpleExoPlayer private constructor() {
    var preparedSource: MediaSource? = null
        private set
    var released = false
        private set
    private var playing = false

    /**
     * resetPosition and resetState are ignored, unlike ExoPlayer.
     */
    fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean) {
        preparedSource = mediaSource
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        playing = playWhenReady
    }

    fun getPlayWhenReady(): Boolean = playing

    fun release() {
        released = true
    }

    class Builder(context: Context) {
        fun build() = SimpleExoPlayer()
    }
}
