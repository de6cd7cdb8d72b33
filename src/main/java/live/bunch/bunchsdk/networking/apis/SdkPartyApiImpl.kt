/*
 * Exposes the party endpoints as callback-style calls. Each public method hands the session
 * manager's game-token getter to checkForAuth. An auth failure goes straight to the caller's
 * onComplete as Result.failure. Otherwise the token is passed, with baseUrl, apiKey and gameKey,
 * to a request-builder function, and request sends the result and parses the body with a Moshi
 * adapter before calling onComplete. The nested UrlBuilder assembles endpoint URLs under the
 * party/v1 path.
 */
package live.bunch.bunchsdk.networking.apis

import com.squareup.moshi.Moshi
import java.net.URL
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.networking.models.GetPartyDetailsResponse
import live.bunch.bunchsdk.networking.models.GetPartyDetailsResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.JoinReservedPartyBySessionIdResponse
import live.bunch.bunchsdk.networking.models.JoinReservedPartyBySessionIdResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.LeavePartyResponse
import live.bunch.bunchsdk.networking.models.LeavePartyResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.LinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.LinkGameSessionResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.PartyMediaSettings
import live.bunch.bunchsdk.networking.models.PartyMode
import live.bunch.bunchsdk.networking.models.RestorePartyResponse
import live.bunch.bunchsdk.networking.models.RestorePartyResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.UnlinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.UnlinkGameSessionResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.UpdateMyPartyMediaSettingsResponse
import live.bunch.bunchsdk.networking.models.UpdateMyPartyMediaSettingsResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.getPartyDetailsRequest
import live.bunch.bunchsdk.networking.models.joinReservedPartyBySessionIdRequest
import live.bunch.bunchsdk.networking.models.leavePartyRequest
import live.bunch.bunchsdk.networking.models.linkGameSessionRequest
import live.bunch.bunchsdk.networking.models.restorePartyRequest
import live.bunch.bunchsdk.networking.models.unlinkGameSessionRequest
import live.bunch.bunchsdk.networking.models.updateMyPartyMediaSettingsRequest
import live.bunch.bunchsdk.repository.SessionManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * okHttpClient and logger are only passed on to BaseApiImpl; the other constructor values are kept
 * and reused by every call, and no state changes between calls.
 */
internal class SdkPartyApiImpl(
    okHttpClient: OkHttpClient,
    private val moshi: Moshi,
    private val sessionManager: SessionManager,
    private val baseUrl: URL,
    private val apiKey: String,
    private val gameKey: GameKey,
    logger: Logger
) : BaseApiImpl(okHttpClient, logger), SdkPartyApi {

    /**
     * The token getter is passed as a function reference, so the token is read whenever
     * checkForAuth invokes it, not when this method starts.
     */
    override fun restoreParty(onComplete: (Result<RestorePartyResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(restorePartyRequest(baseUrl, gameAuthToken, apiKey, gameKey), RestorePartyResponseJsonAdapter(moshi)::fromJson, onComplete) }
        )
    }

    /**
     * A new JSON adapter is created on each call; its fromJson reference is the parser that
     * request applies to the response.
     */
    override fun getPartyDetails(onComplete: (Result<GetPartyDetailsResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(getPartyDetailsRequest(baseUrl, gameAuthToken, apiKey, gameKey), GetPartyDetailsResponseJsonAdapter(moshi)::fromJson, onComplete) }
        )
    }

    /**
     * partyId and explicitLeave are forwarded unchanged to leavePartyRequest, with no check here
     * on an empty partyId.
     */
    override fun leaveParty(partyId: String, explicitLeave: Boolean, onComplete: (Result<LeavePartyResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(leavePartyRequest(baseUrl, partyId, explicitLeave, gameAuthToken, apiKey, gameKey), LeavePartyResponseJsonAdapter(moshi)::fromJson, onComplete) }
        )
    }

    /**
     * Uses the same auth-then-request pattern as restoreParty, with gameSessionId added before the
     * token.
     */
    override fun linkGameSession(gameSessionId: String, onComplete: (Result<LinkGameSessionResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(linkGameSessionRequest(baseUrl, gameSessionId, gameAuthToken, apiKey, gameKey), LinkGameSessionResponseJsonAdapter(moshi)::fromJson, onComplete) }
        )
    }

    /**
     * Takes no session id; the request is built from the token and constructor values alone.
     */
    override fun unLinkGameSession(onComplete: (Result<UnlinkGameSessionResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(unlinkGameSessionRequest(baseUrl, gameAuthToken, apiKey, gameKey), UnlinkGameSessionResponseJsonAdapter(moshi)::fromJson, onComplete) }
        )
    }

    /**
     * In this call mediaSettings follows the token in the builder's argument list, whereas
     * leaveParty and linkGameSession put their ids before it.
     */
    override fun updateMyPartyMediaSettings(mediaSettings: PartyMediaSettings, onComplete: (Result<UpdateMyPartyMediaSettingsResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(updateMyPartyMediaSettingsRequest(baseUrl, gameAuthToken, mediaSettings, apiKey, gameKey), UpdateMyPartyMediaSettingsResponseJsonAdapter(moshi)::fromJson, onComplete)}
        )
    }

    /**
     * Both gameSessionId and partyMode come before the token in the request builder's arguments.
     */
    override fun joinReservedPartyBySessionId(gameSessionId: String, partyMode: PartyMode, onComplete: (Result<JoinReservedPartyBySessionIdResponse>) -> Unit) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { exception -> onComplete(Result.failure(exception)) },
            { gameAuthToken -> request(joinReservedPartyBySessionIdRequest(baseUrl, gameSessionId, partyMode, gameAuthToken, apiKey, gameKey), JoinReservedPartyBySessionIdResponseJsonAdapter(moshi)::fromJson, onComplete) }
        )
    }

    /**
     * Equality and hashCode of this data class use only baseUrl, because builder is declared in
     * the body, so two instances with different appended segments still compare equal.
     */
    data class UrlBuilder(val baseUrl: URL) {
        /**
         * OkHttp's toHttpUrl throws IllegalArgumentException for a non-http(s) URL. Segments are
         * appended after any existing path, so a base path of /api becomes /api/party/v1.
         */
        private val builder = baseUrl.toString().toHttpUrl()
            .newBuilder()
            .addPathSegment("party")
            .addPathSegment("v1")
        /**
         * Each endpoint method mutates the one shared builder and returns this through apply, so
         * chaining two of them appends both segments.
         */
        fun getPartyDetails() = apply { builder.addPathSegment("getPartyDetails") }
        fun restoreParty() = apply { builder.addPathSegment("restoreParty") }
        fun leaveParty() = apply { builder.addPathSegment("leaveParty") }
        fun linkGameSession() = apply { builder.addPathSegment("linkGameSession") }
        fun unlinkGameSession() = apply { builder.addPathSegment("unlinkGameSession") }
        /**
         * The appended segment is updateMyPartyMediaSettings, which does not match this method's
         * name.
         */
        fun updatePartyMediaSettings() = apply { builder.addPathSegment("updateMyPartyMediaSettings") }
        fun joinReservedPartyBySessionId() = apply { builder.addPathSegment("joinReservedPartyBySessionId") }
        /**
         * Can be called repeatedly and reflects every segment appended so far; for example,
         * UrlBuilder(base).restoreParty().build() ends in party/v1/restoreParty.
         */
        fun build(): URL = builder.build().toUrl()
    }
}
