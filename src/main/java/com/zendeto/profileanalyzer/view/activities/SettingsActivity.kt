/*
 * Hosts the settings screen: it sets the layout, makes the nav_menu image act as the back action,
 * and places a new SettingsFragment in settings_container.
 */
package com.zendeto.profileanalyzer.view.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.fragments.SettingsFragment

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<ImageView>(R.id.nav_menu).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // This runs on every onCreate, so after recreation a fresh fragment replaces the restored
        // one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_container, SettingsFragment())
            .commit()
    }
}
