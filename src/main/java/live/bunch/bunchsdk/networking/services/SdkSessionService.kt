/*
 * Declares the session operations: upgrading authentication with a game token, starting and
 * stopping party reservation updates for a game session, and opening the event stream when needed.
 * Each operation reports completion through a callback that receives an optional Exception. Stream
 * state and session events are observed separately.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.SessionEvent
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.Observable

interface SdkSessionService {

    fun upgradeAuthentication(gameToken: BunchGameToken, onComplete: (Exception?) -> Unit)

    fun startPartyReservationUpdates(
        gameKey: GameKey,
        gameSessionId: GameSessionId,
        onComplete: (Exception?) -> Unit
    )

    fun stopPartyReservationUpdates(onComplete: (Exception?) -> Unit)

    fun openStreamIfNecessary(onComplete: (Exception?) -> Unit)

    val streamStatusObservable: Observable<StreamState>

    fun addStreamListener(listener: (SessionEvent) -> Unit): ListenerHandle

    enum class StreamState {
        OPEN, CLOSED
    }
}
