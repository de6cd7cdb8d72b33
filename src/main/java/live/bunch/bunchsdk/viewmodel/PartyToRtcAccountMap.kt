package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.Lambda
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.RtcUserId

internal object PartyToRtcAccountMap : Lambda<Map<RtcUserId, AccountId>?>(1),
    Function1<Party?, Map<RtcUserId, AccountId>?> {
    /**
     * Returns null when the party, its details or the map is missing, so callers must handle null.
     */
    override fun invoke(party: Party?): Map<RtcUserId, AccountId>? {
        val rtcUidToAccountIdMap: Map<RtcUserId, AccountId>? = party?.details?.rtcUidToAccountIdMap
        return rtcUidToAccountIdMap
    }
}
