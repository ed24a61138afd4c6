/*
 * Wraps one named, private SharedPreferences file. Strings, Ints, Booleans, Floats and Longs are
 * stored natively, and any other value is stored as a fastjson string. Reads either take the type
 * from a default value or from a Class. Only instances made with the name constructor are usable:
 * the no-argument constructor leaves prefs uninitialized, so any call would throw
 * UninitializedPropertyAccessException. Writes go through apply, so they return before reaching
 * disk.
 */
package com.netease.mail.dealer.fundamental.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.SharedPreferencesCompat
import com.alibaba.fastjson.JSON
import com.netease.mail.dealer.fundamental.util.AppUtils

class PreferenceStore() {

    private lateinit var prefs: SharedPreferences

    constructor(name: String) : this() {
        prefs = AppUtils.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * A Double or any other unlisted type falls to the JSON branch and is stored as a string.
     */
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, JSON.toJSONString(value))
        }
        applyEditor(editor)
    }

    fun remove(key: String) {
        val editor = prefs.edit()
        editor.remove(key)
        applyEditor(editor)
    }

    private fun applyEditor(editor: SharedPreferences.Editor) {
        // Commits asynchronously; a read right after still sees the new value in memory.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor)
    }

    /**
     * The runtime type of defaultValue picks the getter; for any other type the default is
     * returned without reading. A key stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    fun <T> getWithDefault(key: String, defaultValue: T): T {
        var value = defaultValue
        if (defaultValue is String) {
            value = prefs.getString(key, defaultValue) as T
        } else if (defaultValue is Int) {
            value = prefs.getInt(key, defaultValue) as T
        } else if (defaultValue is Boolean) {
            value = prefs.getBoolean(key, defaultValue) as T
        } else if (defaultValue is Float) {
            value = prefs.getFloat(key, defaultValue) as T
        } else if (defaultValue is Long) {
            value = prefs.getLong(key, defaultValue) as T
        }
        return value
    }

    /**
     * A missing key yields "", 0, false, 0f or 0L for the primitive classes rather than null. For
     * other classes, a missing or empty value gives null, and anything else is parsed as JSON into
     * cls.
     */
    fun <T> getValue(key: String, cls: Class<T>): T? {
        return when (cls) {
            // Int::class.java is the primitive int class, so passing the boxed Integer class goes
            // to the JSON branch instead.
            String::class.java -> prefs.getString(key, "") as T?
            Int::class.java -> prefs.getInt(key, 0) as T?
            Boolean::class.java -> prefs.getBoolean(key, false) as T?
            Float::class.java -> prefs.getFloat(key, 0f) as T?
            Long::class.java -> prefs.getLong(key, 0) as T?
            else -> {
                val json = prefs.getString(key, "")
                if ("" == json) null else JSON.parseObject(json, cls)
            }
        }
    }

    /**
     * Returns the stored object as SharedPreferences holds it, or null when the key is absent.
     */
    fun getRaw(key: String): Any? {
        return prefs.all?.get(key)
    }

    fun <T> get(key: String, cls: Class<T>): T? = getValue(key, cls)
    /**
     * The type of default decides the getter, exactly as in getWithDefault.
     */
    fun <T> get(key: String, default: T): T = getWithDefault(key, default)
    fun getBoolean(key: String, default: Boolean) = getWithDefault(key, default)
    fun getString(key: String, default: String) = getWithDefault(key, default)
}
