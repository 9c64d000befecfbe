/*
 * Holds Gson-parsed analytics settings: a topic and the JSON "urls" list, exposed as domains.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class AnalyticsConfig(
    @SerializedName("topic")
    val topic: String,
    @SerializedName("urls")
    val domains: List<String>,
)
