/*
 * Opens the private file profile_analyzer_preferences on each call. Android returns the same
 * instance for the same name.
 */
package com.zendeto.profileanalyzer.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the app's SharedPreferences file.
 */
class PreferencesHelper(private val context: Context) {
    fun getSharedPreferences(): SharedPreferences =
        context.getSharedPreferences("profile_analyzer_preferences", Context.MODE_PRIVATE)
}
