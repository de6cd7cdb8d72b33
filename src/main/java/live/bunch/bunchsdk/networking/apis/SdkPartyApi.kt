/*
 * Declares party operations as callback-style calls: each method returns Unit and delivers its
 * response or its failure to onComplete wrapped in a Result, so callers branch on success or
 * failure instead of catching exceptions.
 */
package live.bunch.bunchsdk.networking.apis

import live.bunch.bunchsdk.networking.models.GetPartyDetailsResponse
import live.bunch.bunchsdk.networking.models.JoinReservedPartyBySessionIdResponse
import live.bunch.bunchsdk.networking.models.LeavePartyResponse
import live.bunch.bunchsdk.networking.models.LinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.PartyMediaSettings
import live.bunch.bunchsdk.networking.models.PartyMode
import live.bunch.bunchsdk.networking.models.RestorePartyResponse
import live.bunch.bunchsdk.networking.models.UnlinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.UpdateMyPartyMediaSettingsResponse

/**
 * Every call here is asynchronous in shape, so the callback is the only way to learn the outcome,
 * and a caller must not assume it has run when the method returns.
 */
interface SdkPartyApi {
    fun getPartyDetails(onComplete: (Result<GetPartyDetailsResponse>) -> Unit)
    fun joinReservedPartyBySessionId(gameSessionId: String, partyMode: PartyMode, onComplete: (Result<JoinReservedPartyBySessionIdResponse>) -> Unit)
    fun leaveParty(partyId: String, explicitLeave: Boolean, onComplete: (Result<LeavePartyResponse>) -> Unit)
    fun linkGameSession(gameSessionId: String, onComplete: (Result<LinkGameSessionResponse>) -> Unit)
    fun restoreParty(onComplete: (Result<RestorePartyResponse>) -> Unit)
    fun unLinkGameSession(onComplete: (Result<UnlinkGameSessionResponse>) -> Unit)
    fun updateMyPartyMediaSettings(mediaSettings: PartyMediaSettings, onComplete: (Result<UpdateMyPartyMediaSettingsResponse>) -> Unit)
}
