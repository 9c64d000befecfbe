/*
 * A Parcelable marker type with no fields, so its instances carry no data.
 */
package unified.vpn.sdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class RemoteConfigUpdated : Parcelable
