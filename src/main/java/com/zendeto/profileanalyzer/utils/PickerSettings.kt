package com.zendeto.profileanalyzer.utils

/**
 * Settings of the story picker. Nothing changes them yet, so reset() has nothing to undo.
 */
object PickerSettings {
    fun reset() {}

    /**
     * Milliseconds, a fixed value.
     */
    fun transitionTimeMillis(): Int = 150
}
