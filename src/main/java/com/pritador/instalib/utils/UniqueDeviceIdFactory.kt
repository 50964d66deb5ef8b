/*
 * Produces a device identifier string. A usable ANDROID_ID is hashed into a name-based UUID, so
 * the same ID always gives the same result. When ANDROID_ID is null or equals EMULATOR_ANDROID_ID,
 * a random UUID is made once, saved in private preferences and reused afterwards.
 */
package com.pritador.instalib.utils

import android.content.Context
import android.provider.Settings
import java.io.UnsupportedEncodingException
import java.util.UUID

object UniqueDeviceIdFactory {

    private const val PREF_USER = "PREF_USER"
    private const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"
    private const val EMULATOR_ANDROID_ID = "9774d56d682e549c"

    private fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getUniqueDeviceId(context: Context): String? {
        var uniqueID: String?

        val androidId = getAndroidId(context)

        uniqueID = if (androidId == null || androidId == EMULATOR_ANDROID_ID) {
            // No usable Android ID: fall back to a random UUID persisted in preferences
            val sharedPrefs = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE)

            // Reading the stored value first keeps the fallback ID the same across calls and
            // restarts.
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null)

            if (null == uniqueID) {
                uniqueID = UUID.randomUUID().toString()
                val editor = sharedPrefs.edit()
                editor.putString(PREF_UNIQUE_ID, uniqueID)
                editor.apply()
            }

            uniqueID
        } else {
            try {
                // nameUUIDFromBytes builds a version 3, MD5-based UUID from the UTF-8 bytes of the
                // ID.
                UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8"))).toString()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                // Only this branch returns null, because the fallback path always ends with a
                // string.
                null
            }
        }

        return uniqueID
    }
}
