/*
 * Runs each party request on SdkPartyApi through queueOp, which takes the shared OpHandler and
 * shouldRetryRequest, and delivers one typed response per call to the caller's onComplete. The
 * seven methods follow one path: they build the API call by unwrapping ids with value and
 * converting models with fromModel, log the raw result, map a success with toModel, convert a
 * failure with the matching to…Response extension, and pass the result to onComplete. The class
 * keeps no state beyond its three injected dependencies.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.networking.apis.SdkPartyApi
import live.bunch.bunchsdk.networking.models.fromModel
import live.bunch.bunchsdk.networking.models.toGetPartyDetailsResponse
import live.bunch.bunchsdk.networking.models.toJoinReservedPartyResponse
import live.bunch.bunchsdk.networking.models.toLeavePartyResponse
import live.bunch.bunchsdk.networking.models.toLinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.toModel
import live.bunch.bunchsdk.networking.models.toRestorePartyResponse
import live.bunch.bunchsdk.networking.models.toUnlinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.toUpdateMyPartyMediaSettingsResponse
import live.bunch.bunchsdk.tools.OpHandler
import live.bunch.bunchsdk.tools.queueOp

/**
 * Holds only the constructor dependencies, so calls on one instance share the same OpHandler and
 * logger.
 */
internal class SdkPartyServiceImpl(
    private val sdkPartyApi: SdkPartyApi,
    private val opHandler: OpHandler,
    private val logger: Logger
) : SdkPartyService {
    // Each call maps a successful API response to the model and turns a failure into an error response.
    override fun restoreParty(onComplete: (SdkPartyService.RestorePartyResponse) -> Unit) =
        queueOp(
            opHandler,
            sdkPartyApi::restoreParty,
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            // Result.map rethrows any exception thrown by toModel, so onComplete is skipped in
            // that case; if the failure conversion throws, recoverCatching stores that exception
            // and getOrThrow rethrows it, which also skips onComplete.
            onComplete(result.map { it.toModel() }.recoverCatching { it.toRestorePartyResponse() }.getOrThrow())
        }

    /**
     * The lambda receives the callback as it from queueOp and forwards it to the API together with
     * the unwrapped session id and the converted party mode.
     */
    override fun joinReservedPartyBySessionId(
        sessionId: GameSessionId,
        partyMode: PartyMode,
        onComplete: (SdkPartyService.JoinReservedPartyResponse) -> Unit
    ) =
        queueOp(
            opHandler,
            { sdkPartyApi.joinReservedPartyBySessionId(sessionId.value, partyMode.fromModel(), it) },
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            // The failure branch uses toJoinReservedPartyResponse, so the callback gets the
            // join-specific error type rather than a generic one.
            onComplete(result.map { it.toModel() }.recoverCatching { it.toJoinReservedPartyResponse() }.getOrThrow())
        }

    override fun getPartyDetails(onComplete: (SdkPartyService.GetPartyDetailsResponse) -> Unit) =
        queueOp(
            opHandler,
            sdkPartyApi::getPartyDetails,
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            onComplete(result.map { it.toModel() }.recoverCatching { it.toGetPartyDetailsResponse() }.getOrThrow())
        }

    /**
     * explicitLeave is passed to the API unchanged.
     */
    override fun leaveParty(
        partyId: PartyDetails.PartyId,
        explicitLeave: Boolean,
        onComplete: (SdkPartyService.LeavePartyResponse) -> Unit,
    ) =
        queueOp(
            opHandler,
            { sdkPartyApi.leaveParty(partyId.value, explicitLeave, it) },
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            // Only the response-specific converters differ between methods, so a new endpoint
            // needs its own toModel and to…Response pair.
            onComplete(result.map { it.toModel() }.recoverCatching { it.toLeavePartyResponse() }.getOrThrow())
        }

    override fun linkGameSession(
        gameSessionId: GameSessionId,
        onComplete: (SdkPartyService.LinkGameSessionResponse) -> Unit,
    ) =
        queueOp(
            opHandler,
            { sdkPartyApi.linkGameSession(gameSessionId.value, it) },
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            onComplete(result.map { it.toModel() }.recoverCatching { it.toLinkGameSessionResponse() }.getOrThrow())
        }

    /**
     * The method reference matches the API member's own spelling, unLinkGameSession.
     */
    override fun unlinkGameSession(
        onComplete: (SdkPartyService.UnlinkGameSessionResponse) -> Unit,
    ) =
        queueOp(
            opHandler,
            sdkPartyApi::unLinkGameSession,
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            onComplete(result.map { it.toModel() }.recoverCatching { it.toUnlinkGameSessionResponse() }.getOrThrow())
        }

    override fun updateMyPartyMediaSettings(
        partyMediaSettings: PartyMediaSettings,
        onComplete: (SdkPartyService.UpdateMyPartyMediaSettingsResponse) -> Unit,
    ) =
        queueOp(
            opHandler,
            { sdkPartyApi.updateMyPartyMediaSettings(partyMediaSettings.fromModel(), it) },
            ::shouldRetryRequest,
        ) { result ->
            logger.log("response: $result")
            // The chain is the same as in the other methods; it is split across lines only because
            // it is long.
            onComplete(
                result.map { it.toModel() }.recoverCatching { it.toUpdateMyPartyMediaSettingsResponse() }.getOrThrow()
            )
        }
}
