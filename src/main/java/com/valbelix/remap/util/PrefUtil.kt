/*
 * Keeps the login flag, user name and password in the app's private SharedPreferences file. Each
 * property reads its key on every get and writes it with apply() on every set.
 */
package com.valbelix.remap.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The login state and credentials, kept in the app's SharedPreferences.
 */
class PrefUtil(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Reads false until first set. apply() changes the in-memory value at once and writes it to
     * disk later, so a get right after a set returns the new value.
     */
    var isLoggedIn: Boolean
        get() = preferences.getBoolean(KEY_LOGGED_IN, false)
        set(value) = preferences.edit().putBoolean(KEY_LOGGED_IN, value).apply()

    /**
     * Same as assigning isLoggedIn. Kotlin gives the property's JVM setter the name setLoggedIn,
     * so this name does not clash with it.
     */
    fun setIsLoggedIn(isLoggedIn: Boolean) {
        this.isLoggedIn = isLoggedIn
    }

    var userName: String?
        get() = preferences.getString(KEY_USER_NAME, null)
        set(value) = preferences.edit().putString(KEY_USER_NAME, value).apply()

    var password: String?
        get() = preferences.getString(KEY_PASSWORD, null)
        set(value) = preferences.edit().putString(KEY_PASSWORD, value).apply()

    companion object {
        private const val PREF_NAME = "remap_prefs"
        private const val KEY_LOGGED_IN = "is_logged_in"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_PASSWORD = "password"
    }
}
