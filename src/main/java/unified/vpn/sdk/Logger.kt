package unified.vpn.sdk

import android.util.Log

/**
 * The SDK's logger: writes to [Log] under its tag.
 */
class Logger private constructor(private val tag: String) {

    fun verbose(message: String, vararg args: Any?) {
        // The message is a format string, so a literal percent sign must be written as %%.
        Log.v(tag, String.format(message, *args))
    }

    fun verbose(throwable: Throwable, message: String) {
        Log.v(tag, message, throwable)
    }

    companion object {
        fun create(tag: String): Logger = Logger(tag)
    }
}
