/*
 * Adapts the session service into the session repository. Reservation and authentication calls are
 * forwarded directly, and typed listeners are built by filtering and mapping the service's stream
 * events. Once constructed, it reacts to every auth state change reported by the session manager.
 * Failures from the calls made in those reactions are only printed, not passed on.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.SessionEvent
import live.bunch.bunchsdk.models.UserPublicProfile
import live.bunch.bunchsdk.networking.services.SdkSessionService
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.filter
import live.bunch.bunchsdk.tools.map

internal class SessionRepositoryImpl(
    private val sdkSessionService: SdkSessionService,
    private val sessionManager: SessionManager
) : SessionRepository {

    init {
        // Both steps can run for one update: any state other than None asks for the stream, and a
        // present token also starts an authentication upgrade through this class's own method.
        sessionManager.addAuthStateListener { (authState, token) ->
            if (authState != AuthState.None) {
                sdkSessionService.openStreamIfNecessary {
                    it?.printStackTrace()
                }
            }

            if (token != null) {
                upgradeAuthenticationRequest(token) {
                    it?.printStackTrace()
                }
            }
        }
    }

    /**
     * The cast in map relies on the preceding filter passing only party status events.
     */
    override fun addPartyStatusListener(onPartyStatusUpdate: (PartyDetails) -> Unit): ListenerHandle =
        sdkSessionService::addStreamListener
            .filter { it is SessionEvent.PartyStatusUpdatedEvent }
            .map { (it as SessionEvent.PartyStatusUpdatedEvent).partyDetails }
            .invoke(onPartyStatusUpdate)

    /**
     * Uses the same filter-then-cast pattern, delivering the participant list of reserved party
     * events.
     */
    override fun addReservedPartyPublicProfileListener(
        onReservedPartyPublicProfileUpdate: (List<UserPublicProfile>) -> Unit
    ): ListenerHandle =
        sdkSessionService::addStreamListener
            .filter { it is SessionEvent.ReservedPartyStatusUpdatedEvent }
            .map { (it as SessionEvent.ReservedPartyStatusUpdatedEvent).participants }
            .invoke(onReservedPartyPublicProfileUpdate)

    override fun startPartyReservationUpdates(
        gameKey: GameKey,
        gameSessionId: GameSessionId,
        onComplete: (Exception?) -> Unit
    ) =
        sdkSessionService.startPartyReservationUpdates(gameKey, gameSessionId, onComplete)

    override fun stopPartyReservationUpdates(onComplete: (Exception?) -> Unit) =
        sdkSessionService.stopPartyReservationUpdates(onComplete)

    override fun upgradeAuthenticationRequest(gameToken: BunchGameToken, onComplete: (Exception?) -> Unit) =
        sdkSessionService.upgradeAuthentication(gameToken, onComplete)
}
