package unified.vpn.sdk

/**
 * Source of the current time in milliseconds.
 */
fun interface TimeProvider {

    fun provide(): Long

    companion object {
        /**
         * Wall-clock time, which moves if the device clock is changed.
         */
        val DEFAULT = TimeProvider { System.currentTimeMillis() }
    }
}
