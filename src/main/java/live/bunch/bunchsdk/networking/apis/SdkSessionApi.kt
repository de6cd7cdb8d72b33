package live.bunch.bunchsdk.networking.apis

import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesResponse
import live.bunch.bunchsdk.tools.ListenerHandle

interface SdkSessionApi {
    /**
     * Reported to stream-closed listeners to separate a normal close from one caused by an error.
     */
    enum class CloseSource {
        CLOSED,
        ERROR,
    }

    /**
     * The returned handle is what the caller keeps to manage the registration later.
     */
    fun addStreamClosedListener(listener: (CloseSource) -> Unit): ListenerHandle
    fun addStreamSessionListener(listener: (StreamSessionUpdatesResponse) -> Unit): ListenerHandle
    fun closeStream(onCompleted: (Result<Unit>) -> Unit)
    fun openStream(onCompleted: (Result<Boolean>) -> Unit)
    fun startPartyReservationUpdates(
        gameKey: GameKey,
        gameSessionId: GameSessionId,
        onCompleted: (Result<Unit>) -> Unit,
    )

    fun stopPartyReservationUpdates(onCompleted: (Result<Unit>) -> Unit)
    fun upgradeAuthentication(
        gameToken: BunchGameToken,
        onCompleted: (Result<Unit>) -> Unit,
    )
}

/**
 * Completion callback of the session API calls.
 */
typealias ResultCallback<T> = (Result<T>) -> Unit
