/*
 * Runnable example: parses an analytics config with Gson and builds a rotator over real shared
 * preferences. It records a usage, a failure and a success, then prints the rotated order of the
 * config's domains.
 */
package unified.vpn.sdk

import android.content.Context
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The library's example: run with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val config = Gson().fromJson(
            """{"topic": "vpn", "urls": ["a.example.com", "b.example.com", "c.example.com"]}""",
            AnalyticsConfig::class.java,
        )
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sdk", Context.MODE_PRIVATE)
        val rotator = RoundRobinUrlRotator(ReportUrlPrefs(KeyValueStorage(prefs)))

        rotator.usage("a.example.com")
        rotator.failure("a.example.com", VpnException("timeout"))
        rotator.success("c.example.com")

        // b.example.com gets no marks above, so it is ranked against one failed and one succeeded
        // domain.
        println(rotator.rotate(config.domains))
    }
}
