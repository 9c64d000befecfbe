package unified.vpn.sdk

/**
 * The result of loading: the loaded config [body].
 */
class CallbackData(val body: String)
