/*
 * Tests the rotator and its preference-backed marks with a controllable clock: at() sets the time
 * the marks are stamped with, then runs the recording calls. The tests cover ordering by recorded
 * outcome, persistence of marks across instances, clearing that leaves unrelated keys alone, and
 * the tier each combination of three timestamps maps to.
 */
package unified.vpn.sdk

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unified.vpn.sdk.RoundRobinUrlRotator.DomainData
import unified.vpn.sdk.RoundRobinUrlRotator.DomainTier

@RunWith(RobolectricTestRunner::class)
class UrlRotationTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sdk", Context.MODE_PRIVATE)
    /**
     * Mutable clock read by the lambda below; changing it before a call changes the timestamp
     * recorded.
     */
    private var now = 0L
    private val reportUrlPrefs = ReportUrlPrefs(KeyValueStorage(prefs)) { now }
    private val rotator = RoundRobinUrlRotator(reportUrlPrefs)

    private fun at(time: Long, action: () -> Unit) {
        now = time
        action()
    }

    @Test
    fun rotatePutsBestFirst() {
        at(100) { rotator.usage("failed.com"); rotator.usage("good.com") }
        at(200) { rotator.failure("failed.com", VpnException("down")); rotator.success("good.com") }

        // good.com succeeded after its use and failed.com failed after its use, while new.com has
        // no marks. The expected order is therefore success, unmarked, failure, whatever the input
        // order. An empty input gives an empty list.
        assertEquals(listOf("good.com", "new.com", "failed.com"), rotator.rotate(listOf("failed.com", "new.com", "good.com")))
        assertEquals(emptyList<String>(), rotator.rotate(emptyList()))
    }

    @Test
    fun recordingIsReadBack() {
        at(1000) { rotator.success("a.com") }
        at(2000) { rotator.failure("a.com", VpnException("down")) }
        at(3000) { rotator.usage("a.com") }

        // A fresh instance over the same prefs, so the values can only come from storage, not from
        // the first instance.
        val reread = ReportUrlPrefs(KeyValueStorage(prefs))
        assertEquals(listOf(1000L, 2000L, 3000L),
            listOf(reread.getLastSuccess("a.com"), reread.getLastFail("a.com"), reread.getLastReturn("a.com")))
    }

    @Test
    fun clearRemovesOnlyMarks() {
        prefs.edit().putLong("other", 7L).apply()
        at(1000) { rotator.success("a.com"); rotator.failure("a.com", VpnException("down")); rotator.usage("a.com") }

        reportUrlPrefs.clear()

        assertEquals(listOf(0L, 0L, 0L),
            listOf(reportUrlPrefs.getLastSuccess("a.com"), reportUrlPrefs.getLastFail("a.com"), reportUrlPrefs.getLastReturn("a.com")))
        // This holds only if the prefs held no keys besides those written in this test.
        assertEquals(setOf("other"), prefs.all.keys)
    }

    @Test
    fun classifyDomainRules() {
        val cases = mapOf(
            DomainTier.UNTESTED to DomainData("x", 0, 0, 0),
            DomainTier.PROVEN_CLEAN to DomainData("x", 2, 0, 1),
            DomainTier.PROVEN_CLEAN_STALE to DomainData("x", 1, 0, 2),
            DomainTier.FAILED to DomainData("x", 0, 2, 1),
            DomainTier.FAILED_STALE to DomainData("x", 0, 1, 2),
            DomainTier.PROVEN_RECOVERED to DomainData("x", 3, 1, 2),
            DomainTier.PROVEN_FLAKY to DomainData("x", 3, 2, 1),
            DomainTier.RECENTLY_ACTIVE_FAILING to DomainData("x", 2, 3, 1),
            DomainTier.DEGRADED to DomainData("x", 1, 3, 2),
            DomainTier.STALE_FAILING to DomainData("x", 1, 2, 3),
            DomainTier.STALE_OK to DomainData("x", 2, 1, 3),
        )
        cases.forEach { (tier, data) -> assertEquals(tier, rotator.classifyDomain(data)) }
    }
}
