/*
 * Implements AppStorage on top of the shared preferences from PreferencesHelper. Strings, ints and
 * Gson-serialized objects are stored as string entries, and getLong reads string entries too,
 * while booleans use native boolean entries. Each read catches exceptions from the preferences
 * lookup and falls back to the given default. Each write goes through an editor committed with
 * apply().
 */
package com.zendeto.profileanalyzer.database.storage

import android.content.Context

import com.zendeto.profileanalyzer.utils.PreferencesHelper
import com.google.gson.Gson

class AppStorageImpl(context: Context) : AppStorage {
    private val preferencesUtils: PreferencesHelper = PreferencesHelper(context)

    var gson = Gson()

    override fun getString(key: String, defaultValue: String?): String? {
        var storedValue: String? = null
        try {
            // Reading with a null default means that a missing key and a caught exception (for
            // example a ClassCastException when the entry is not a string) both fall through to
            // defaultValue.
            storedValue = preferencesUtils.getSharedPreferences().getString(key, null)
        } catch (ignored: Exception) {
        }
        return storedValue ?: defaultValue
    }

    override fun storeString(key: String, string: String) {
        val myEditor = preferencesUtils.getSharedPreferences().edit()
        myEditor.putString(key, string)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a result.
        myEditor.apply()
    }

    override fun getLong(key: String, defaultValue: Long?): Long? {
        var storedValue: String? = null
        try {
            storedValue = preferencesUtils.getSharedPreferences().getString(key, null)
        } catch (ignored: Exception) {

        }
        // Parsing runs outside the try, so "42" gives 42L, while a stored string that is not a
        // number throws NumberFormatException to the caller.
        return if (storedValue != null) java.lang.Long.parseLong(storedValue) else defaultValue
    }

    // Numbers are kept as strings and parsed back by getInt/getLong.
    override fun storeInt(key: String, integer: Int) {
        storeString(key, integer.toString())
    }

    override fun getInt(key: String, defaultValue: Int?): Int? {
        var storedValue: String? = null
        try {
            storedValue = preferencesUtils.getSharedPreferences().getString(key, null)
        } catch (ignored: Exception) {
        }
        // storeInt(key, 7) stores "7", which parses back to 7 here; text that is not an Int, or
        // that is out of Int range, throws NumberFormatException from this line.
        return if (storedValue != null) Integer.parseInt(storedValue) else defaultValue
    }

    override fun storeBoolean(key: String, value: Boolean) {
        val myEditor = preferencesUtils.getSharedPreferences().edit()
        myEditor.putBoolean(key, value)
        myEditor.apply()
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        var value = defaultValue
        try {
            // A key holding a non-boolean entry throws ClassCastException here, which is caught,
            // and the default is kept.
            value = preferencesUtils.getSharedPreferences().getBoolean(key, defaultValue)

        } catch (ignored: Exception) {
        }
        return value
    }

    override fun remove(key: String) {
        val myEditor = preferencesUtils.getSharedPreferences().edit()
        myEditor.remove(key)
        myEditor.apply()
    }

    override fun <T> storeObject(key: String, value: T) {
        // The value is stored as its Gson JSON text under the key, so getObject must be given a
        // class Gson can map that JSON onto.
        val jsonObject = gson.toJson(value)
        storeString(key, jsonObject)
    }

    override fun <T> getObject(key: String, classType: Class<T>, defaultValue: T?): T? {
        var storedValue: String? = null
        try {
            storedValue = preferencesUtils.getSharedPreferences().getString(key, null)
        } catch (ignored: Exception) {
        }

        return if (storedValue != null) {
            // Parsing is outside the try, so malformed JSON throws a Gson exception to the caller
            // instead of returning the default.
            gson.fromJson(storedValue, classType)
        } else defaultValue
    }
}
