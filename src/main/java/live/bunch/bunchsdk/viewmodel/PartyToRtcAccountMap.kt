/*
 * Reads the RTC user id to account id map from a party's details; a null party or missing details
 * yields null.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.RtcUserId

internal object PartyToRtcAccountMap : (Party?) -> Map<RtcUserId, AccountId>? {
    override fun invoke(party: Party?): Map<RtcUserId, AccountId>? {
        return party?.details?.rtcUidToAccountIdMap
    }
}
