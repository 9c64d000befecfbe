package unified.vpn.sdk

import android.os.Bundle

/**
 * Remote config source interface.
 * Use it for the loading of the remote config.
 *
 */
interface RemoteConfigSource {

    /**
     * If we can contact the remote source?
     */
    suspend fun canLoad(): Boolean?

    /**
     * Load config data.
     *
     * @param analyticsExtras extra analytics fields.
     * @return The result of loading.
     */
    suspend fun load(analyticsExtras: Bundle): CallbackData?
}
