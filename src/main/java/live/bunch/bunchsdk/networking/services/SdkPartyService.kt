/*
 * Declares the callback-based contract for party operations: restoring, reading, joining, leaving,
 * linking or unlinking a game session, and updating media settings. Each method returns nothing
 * and instead hands a response object to its onComplete lambda. Every response wraps a sealed
 * Result whose Int value follows one scheme: Unknown is -1, Ok is 0, Error is -2 and carries a
 * Throwable, and positive numbers mark operation-specific outcomes.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.RtcAuthToken

interface SdkPartyService {
    /**
     * Only result is required; every other field defaults to null, so a non-Ok response can be
     * built from its Result alone.
     */
    data class RestorePartyResponse(
        val result: Result,
        val partyDetails: PartyDetails? = null,
        val accountId: AccountId? = null,
        val rtcAuthToken: RtcAuthToken? = null,
        val mediaSettings: PartyMediaSettings? = null
    ) {
        /**
         * Error is a data class because it holds the Throwable, while the fixed outcomes are
         * singletons that can be matched by identity in a when expression.
         */
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            object NotFound : Result(1)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    /**
     * The outcome arrives only through onComplete, so callers must continue their flow inside the
     * lambda.
     */
    fun restoreParty(
        onComplete: (RestorePartyResponse) -> Unit
    )

    data class GetPartyDetailsResponse(
        val result: Result,
        val partyDetails: PartyDetails? = null
    ) {
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            object NotFound : Result(1)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    fun getPartyDetails(
        onComplete: (GetPartyDetailsResponse) -> Unit
    )

    data class JoinReservedPartyResponse(
        val result: Result,
        val partyDetails: PartyDetails? = null,
        val accountId: AccountId? = null,
        val rtcAuthToken: RtcAuthToken? = null
    ) {
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            /**
             * PartyFull reuses code 1, which means NotFound in other responses, so a value is
             * meaningful only together with its own Result type.
             */
            object PartyFull : Result(1)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    fun joinReservedPartyBySessionId(
        sessionId: GameSessionId,
        partyMode: PartyMode,
        onComplete: (JoinReservedPartyResponse) -> Unit
    )

    data class LeavePartyResponse(
        val result: Result
    ) {
        // Leaving is the only operation with two positive codes: 1 for PartyNotFound and 2 for
        // ParticipantNotInParty.
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            object PartyNotFound : Result(1)
            object ParticipantNotInParty : Result(2)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    fun leaveParty(
        partyId: PartyDetails.PartyId,
        explicitLeave: Boolean,
        onComplete: (LeavePartyResponse) -> Unit
    )

    data class LinkGameSessionResponse(
        val result: Result
    ) {
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            object NotFound : Result(1)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    fun linkGameSession(
        gameSessionId: GameSessionId,
        onComplete: (LinkGameSessionResponse) -> Unit
    )

    data class UnlinkGameSessionResponse(
        val result: Result
    ) {
        // Unlinking has no positive codes, so any outcome other than Ok is Unknown (-1) or Error
        // (-2).
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    fun unlinkGameSession(
        onComplete: (UnlinkGameSessionResponse) -> Unit
    )

    data class UpdateMyPartyMediaSettingsResponse(
        val result: Result
    ) {
        // This response also has only Unknown, Ok and Error, so callers get no specific reason
        // when an update fails.
        sealed class Result(val value: Int) {
            object Unknown : Result(-1)
            object Ok : Result(0)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
    fun updateMyPartyMediaSettings(
        partyMediaSettings: PartyMediaSettings,
        onComplete: (UpdateMyPartyMediaSettingsResponse) -> Unit
    )
}
