/*
 * Key-value storage contract in which each getter takes a default alongside the key, and objects
 * are stored and read back by Class.
 */
package com.zendeto.profileanalyzer.database.storage

interface AppStorage {
    fun getString(key: String, defaultValue: String?): String?
    fun storeString(key: String, string: String)
    fun getLong(key: String, defaultValue: Long?): Long?
    fun storeInt(key: String, integer: Int)
    fun getInt(key: String, defaultValue: Int?): Int?
    fun storeBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun remove(key: String)
    fun <T> storeObject(key: String, value: T)
    /**
     * The Class argument lets an implementation rebuild a value of T, since T alone is erased at
     * run time.
     */
    fun <T> getObject(key: String, type: Class<T>, defaultValue: T?): T?
}
