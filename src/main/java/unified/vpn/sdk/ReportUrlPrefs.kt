/*
 * Keeps per-domain timestamps of the last success, failure and return in a KeyValueStorage, each
 * keyed by a fixed prefix plus the domain's hashCode. The mark methods write timeProvider's
 * current time, the getters read it back with 0 meaning never recorded, and clear drops all three
 * prefixes at once.
 */
package unified.vpn.sdk

class ReportUrlPrefs (
    private val storeHelper: KeyValueStorage,
    private val timeProvider: TimeProvider = TimeProvider.DEFAULT
) {

    fun markDomainSuccess(domain: String) {
        storeHelper.edit()
            .putLong(KEY_URL_LAST_SUCCESS + domain.hashCode(), timeProvider.provide())
            .apply()
    }

    fun markDomainReturn(domain: String) {
        storeHelper.edit()
            .putLong(KEY_URL_LAST_RETURN + domain.hashCode(), timeProvider.provide())
            .apply()
    }

    fun markDomainError(domain: String, e: Throwable?) {
        storeHelper.edit()
            .putLong(KEY_URL_LAST_FAIL + domain.hashCode(), timeProvider.provide())
            .apply()
    }

    fun getLastFail(host: String): Long {
        // The host must equal the string given to the mark methods, because only its hashCode
        // forms the key.
        return storeHelper.getLong(key = KEY_URL_LAST_FAIL + host.hashCode(), defaultValue = 0L)
    }

    fun getLastSuccess(host: String): Long {
        return storeHelper.getLong(key = KEY_URL_LAST_SUCCESS + host.hashCode(), defaultValue = 0L)
    }

    fun getLastReturn(host: String): Long {
        return storeHelper.getLong(key = KEY_URL_LAST_RETURN + host.hashCode(), defaultValue = 0L)
    }

    fun clear() {
        // A single editor gathers the removals for all three prefixes and commits them with one
        // apply.
        val batchEditor = storeHelper.edit()
        storeHelper.keysForPrefix(KEY_URL_LAST_RETURN).forEach {
            batchEditor.remove(it)
        }
        storeHelper.keysForPrefix(KEY_URL_LAST_FAIL).forEach {
            batchEditor.remove(it)
        }
        storeHelper.keysForPrefix(KEY_URL_LAST_SUCCESS).forEach {
            batchEditor.remove(it)
        }
        batchEditor.apply()
    }

    /**
     * A domain whose hashCode is 42 has its failure time stored under pref:sdk:url:fail:42.
     */
    companion object {
        // prefix for storing url mark
        const val KEY_URL_LAST_FAIL = "pref:sdk:url:fail:"
        const val KEY_URL_LAST_SUCCESS = "pref:sdk:url:success:"
        const val KEY_URL_LAST_RETURN = "pref:sdk:url:return:"
    }
}
