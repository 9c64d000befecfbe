/*
 * Checks two configuration pieces under Robolectric. First, that Gson maps a JSON object onto
 * AnalyticsConfig. Second, that a RemoteConfigUpdated survives being put into a Bundle, flattened
 * to a Parcel and read back.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun analyticsConfigFromJson() {
        val config = Gson().fromJson("""{"topic": "vpn", "urls": ["a.com", "b.com"]}""", AnalyticsConfig::class.java)
        assertEquals(AnalyticsConfig("vpn", listOf("a.com", "b.com")), config)
    }

    @Test
    fun remoteConfigUpdatedThroughParcel() {
        val bundle = Bundle()
        bundle.putParcelable("event", RemoteConfigUpdated())
        val parcel = Parcel.obtain()
        bundle.writeToParcel(parcel, 0)
        // Rewinds the parcel so the read starts at the bundle written above rather than at its
        // end.
        parcel.setDataPosition(0)

        val read = parcel.readBundle(RemoteConfigUpdated::class.java.classLoader)!!
        assertTrue(read.getParcelable("event", RemoteConfigUpdated::class.java) is RemoteConfigUpdated)
        parcel.recycle()
    }
}
