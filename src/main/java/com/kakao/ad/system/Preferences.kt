/*
 * Wraps the app's default SharedPreferences with typed getters and setters for string, long and
 * boolean values.
 */
package com.kakao.ad.system

import android.preference.PreferenceManager

object Preferences {

    /**
     * Reads AppContext.context when this object is first touched, so the context must be set
     * before any Preferences call.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context)

    fun getString(key: String, defValue: String?): String? {
        return prefs.getString(key, defValue)
    }

    fun putString(key: String, value: String?) {
        // apply updates memory at once and writes to disk asynchronously, so a following get sees
        // the new value.
        prefs.edit().putString(key, value).apply()
    }

    fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
