package unified.vpn.sdk

/**
 * The SDK's exception.
 */
class VpnException(message: String) : Exception(message)
