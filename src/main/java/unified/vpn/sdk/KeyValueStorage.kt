package unified.vpn.sdk

import android.content.SharedPreferences

/**
 * The SDK's persistent key-value storage over [SharedPreferences].
 */
class KeyValueStorage(private val prefs: SharedPreferences) {

    /**
     * Writes through this editor persist only after apply or commit is called.
     */
    fun edit(): SharedPreferences.Editor = prefs.edit()

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    /**
     * Stored keys that start with [prefix].
     */
    fun keysForPrefix(prefix: String): List<String> = prefs.all.keys.filter { it.startsWith(prefix) }
}
