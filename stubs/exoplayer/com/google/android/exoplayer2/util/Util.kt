// Stand-in for ExoPlayer 2.11's Util (com.google.android.exoplayer:exoplayer-core, not served in that
// version): only the member the app calls.
package com.google.android.exoplayer2.util

import android.content.Context
import android.os.Build

object Util {
    /**
     * This leaves out the app version name that ExoPlayer's Util puts after applicationName.
     */
    fun getUserAgent(context: Context, applicationName: String): String =
        "$applicationName (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib/2.11"
}
