package unified.vpn.sdk

class RoundRobinUrlRotator(
    private val reportUrlPrefs: ReportUrlPrefs,
) {
    class DomainData(
        val domain: String,
        val lastSuccess: Long,
        val lastFail: Long,
        val lastReturn: Long,
    )

    /**
     * Priority order (highest → lowest).
     *
     * Key idea:
     *   - Each domain exists in one of several situations (last event + recovery history).
     *   - Historical instability (PROVEN_FLAKY, DEGRADED) is deprioritized but still sorted
     *     among themselves by lastSuccess for finer ordering.
     */
    enum class DomainTier(val priority: Int) {
        /**
         * Several tiers share a priority (5 and 3), so ties between them fall through to
         * lastSuccess, lastFail and original position, not enum order.
         */
        PROVEN_CLEAN(7),            // success after last return, no fail ever
        PROVEN_CLEAN_STALE(5),      // no fail ever, but no success since last return
        PROVEN_RECOVERED(5),        // failed before last return, succeeded after it
        PROVEN_FLAKY(4),            // failed after last return, but succeeded since
        UNTESTED(3),                 // never succeeded or failed
        RECENTLY_ACTIVE_FAILING(3), // failing but still being returned to
        STALE_OK(3),                // idle, no recent fail
        STALE_FAILING(2),           // last outcome was a fail, before the last return
        DEGRADED(1),                // failing after last return, success only before it
        FAILED_STALE(0),            // failed before last return, no success
        FAILED(-1),                 // failed since last return, no success
    }

    /**
     * Classifies a domain based on the history of events.
     *
     * EVENTS:
     *   s = lastSuccess, f = lastFail, r = lastReturn
     *
     * 0 = no event (never happened)
     * >0 = unix time in ms
     *
     * ORDER OF APPLYING RULES:
     *   1) Calculate all temporary flags.
     *   2) Check outcome only by: hasFail, hasSuccess.
     *   3) Check actuality only by: return vs fail/succ.
     */
    internal fun classifyDomain(d: DomainData): DomainTier {
        // A stored time of 0 means the event never happened, so real timestamps must be above 0.
        val hasSuccess = d.lastSuccess != 0L
        val hasFail = d.lastFail != 0L
        val hasNoOutcome = !hasSuccess && !hasFail

        // Strict here but >= for fails, so a fail in the same millisecond as the return counts as
        // after it. With no return (0), any success counts.
        val succSinceReturn = d.lastSuccess > d.lastReturn
        // The hasFail guard stops 0 >= 0 from counting a missing fail when there was never a
        // return.
        val failSinceReturn = hasFail && d.lastFail >= d.lastReturn
        val failNewerThanSuccess = d.lastFail > d.lastSuccess

        // The first match wins. Branches after FAILED_STALE can assume both a success and a fail
        // exist. For example, s=300, f=200, r=100 gives PROVEN_FLAKY, and s=100, f=200, r=150
        // gives DEGRADED.
        return when {
            // untested (no outcome at all)
            hasNoOutcome -> DomainTier.UNTESTED

            // proven good — never failed
            hasSuccess && !hasFail && succSinceReturn -> DomainTier.PROVEN_CLEAN
            hasSuccess && !hasFail -> DomainTier.PROVEN_CLEAN_STALE // clean but last interaction was a while ago

            // bad — failed without ever succeeding
            !hasSuccess && failSinceReturn -> DomainTier.FAILED
            !hasSuccess && hasFail -> DomainTier.FAILED_STALE

            // recovered after failure
            !failNewerThanSuccess && succSinceReturn && !failSinceReturn -> DomainTier.PROVEN_RECOVERED

            // failed since return, but succeeded afterwards
            !failNewerThanSuccess && succSinceReturn && failSinceReturn -> DomainTier.PROVEN_FLAKY

            // failing, but succeeded since last return
            failNewerThanSuccess && succSinceReturn -> DomainTier.RECENTLY_ACTIVE_FAILING

            // recovered earlier, now still failing after return — clear degradation
            failNewerThanSuccess && failSinceReturn -> DomainTier.DEGRADED

            // stale failing — last outcome was a fail, before the last return
            failNewerThanSuccess -> DomainTier.STALE_FAILING

            // idle but no recorded failures
            else -> DomainTier.STALE_OK
        }
    }

    /**
     * Reorder [allDomains] so the best candidates come first.
     *
     * Primary: tier (state machine priority)
     * Secondary: lastSuccess DESC (within tier)
     * Tertiary: lastFail ASC    (within tier)
     * Quaternary: original domains position (within tier)
     *
     * The caller iterates the returned list from top to bottom;
     * the first domain that produces a valid response wins.
     */
    fun rotate(allDomains: List<String>): List<String> {
        if (allDomains.isEmpty()) return emptyList()
        // Returns the caller's list itself without reading prefs.
        if (allDomains.size == 1) return allDomains

        // With duplicate domains, associate keeps the last index, so Int.MAX_VALUE is not reached
        // for listed domains.
        val originalPosition = allDomains.withIndex().associate { it.value to it.index }

        // Prefs are read once per domain before sorting. sortedWith is stable, and the tier is
        // recomputed on every comparison.
        val sorted = allDomains.map { domain ->
            DomainData(
                domain = domain,
                lastSuccess = reportUrlPrefs.getLastSuccess(domain),
                lastFail = reportUrlPrefs.getLastFail(domain),
                lastReturn = reportUrlPrefs.getLastReturn(domain),
            )
        }.sortedWith(
            compareByDescending<DomainData> { classifyDomain(it).priority }
                .thenByDescending { it.lastSuccess }
                .thenBy { it.lastFail }
                .thenBy { originalPosition[it.domain] ?: Int.MAX_VALUE }
        )

        return sorted.map { it.domain }
    }

    /**
     * failure and success lock on this rotator. usage does not.
     */
    @Synchronized
    fun failure(domain: String, error: VpnException) {
        LOGGER.verbose(error, String.format("Mark url %s failure", domain))
        reportUrlPrefs.markDomainError(domain, error)
    }

    @Synchronized
    fun success(domain: String) {
        reportUrlPrefs.markDomainSuccess(domain)
        LOGGER.verbose("Mark url %s success", domain)
    }

    fun usage(domain: String) {
        LOGGER.verbose("Mark url %s return", domain)
        reportUrlPrefs.markDomainReturn(domain)
    }

    companion object {
        private val LOGGER = Logger.create("RoundRobinUrlRotator")
    }
}
