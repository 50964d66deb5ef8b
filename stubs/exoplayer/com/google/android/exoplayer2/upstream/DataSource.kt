// Stand-in for ExoPlayer 2.11's data sources (com.google.android.exoplayer:exoplayer-core, not served in
// that version): only the members the app calls. Nothing is read through them.
package com.google.android.exoplayer2.upstream

import android.content.Context

interface DataSource {
    interface Factory
}

/**
 * The context is unused here, unlike in ExoPlayer's factory.
 */
class DefaultDataSourceFactory(context: Context?, val userAgent: String) : DataSource.Factory
