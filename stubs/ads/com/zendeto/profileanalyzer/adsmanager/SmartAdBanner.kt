// Stand-in for the app's ad banner (an ad service, not served here): a view that shows nothing and loads
// nothing.
package com.zendeto.profileanalyzer.adsmanager

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SmartAdBanner(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        visibility = GONE
    }

    fun loadAd() {}
}
