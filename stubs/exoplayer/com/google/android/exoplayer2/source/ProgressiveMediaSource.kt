// Stand-in for ExoPlayer 2.11's media sources (com.google.android.exoplayer:exoplayer-core, not served in
// that version): only the members the app calls. A source only holds its URI; nothing is loaded.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource

interface MediaSource

/**
 * The factory ignores dataSourceFactory, which ExoPlayer's factory loads media through.
 */
class ProgressiveMediaSource private constructor(val uri: Uri) : MediaSource {
    class Factory(dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(uri: Uri) = ProgressiveMediaSource(uri)
    }
}
