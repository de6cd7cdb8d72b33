/*
 * Declares party session operations: starting and stopping reservation updates for a game key and
 * session, upgrading authentication with a game token, and listening to party status and
 * reserved-party public profiles. Operations report through callbacks taking a nullable Exception.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.UserPublicProfile
import live.bunch.bunchsdk.tools.ListenerHandle

interface SessionRepository {
    fun startPartyReservationUpdates(
        gameKey: GameKey,
        gameSessionId: GameSessionId,
        onComplete: (Exception?) -> Unit,
    )
    fun stopPartyReservationUpdates(onComplete: (Exception?) -> Unit)

    fun upgradeAuthenticationRequest(gameToken: BunchGameToken, onComplete: (Exception?) -> Unit)

    /**
     * Both listener methods return a handle for removing the listener.
     */
    fun addPartyStatusListener(onPartyStatusUpdate: (PartyDetails) -> Unit): ListenerHandle

    fun addReservedPartyPublicProfileListener(
        onReservedPartyPublicProfileUpdate: (List<UserPublicProfile>) -> Unit
    ): ListenerHandle
}
