package com.calrenor.core.sp

import android.content.Context
import android.content.SharedPreferences
import com.calrenor.base.GlobalApplication

/**
 * The app's key-value settings, in one SharedPreferences file of the running Application.
 */
class SPUtil private constructor() {
    /**
     * Looked up on every access; the platform keeps one instance per file name, so all callers see
     * the same values.
     */
    private val sp: SharedPreferences
        get() = GlobalApplication.get().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /**
     * A stored null reads as the default, so callers never get null.
     */
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def

    /**
     * apply writes to disk in the background; a read right after it already sees the new value.
     */
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    companion object {
        private const val FILE_NAME = "calrenor_sp"
        private val instance = SPUtil()

        fun get(): SPUtil = instance
    }
}
