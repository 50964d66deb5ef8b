package com.zendeto.profileanalyzer.view.activities

import android.os.Bundle
import com.zendeto.profileanalyzer.R

/**
 * The launcher: hosts the screens of the navigation graph.
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
