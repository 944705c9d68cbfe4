/*
 * Wraps one private SharedPreferences file named by fileName in indexing operators. store["k"]
 * reads a Boolean, and store["k"] = v writes an Int, Long, Boolean or String.
 */
package tsh.support.util

import android.content.Context

class PrefsStore(val context: Context, val fileName: String) {
    private var preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    operator fun contains(key: String) = preferences.contains(key)

    /**
     * Missing keys read as false, 0, 0L or an empty string, so use contains to tell a stored
     * default from an absent key.
     */
    operator fun get(key: String) = preferences.getBoolean(key, false)
    fun getLong(key: String): Long? = preferences.getLong(key, 0L)
    fun getInt(key: String): Int? = preferences.getInt(key, 0)
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    operator public fun set(key: String, value: Int?) {
        val editor = preferences.edit()
        // commit writes synchronously, so the value is persisted before set returns.
        editor.putInt(key, value!!).commit()
    }

    operator public fun set(key: String, value: Long?) {
        val editor = preferences.edit()
        editor.putLong(key, value!!).commit()
    }

    operator public fun set(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    operator public fun set(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }

    public fun getAll() : Map<String,*> {
        return preferences.all
    }
}
