package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

/**
 * Both fields are required, and parsing throws if either is absent or null.
 */
@JsonClass(generateAdapter = true)
data class PartyReservationUpdatesStartRequest(
    /** The gameKey of the game to start reservations for. */
    val gameKey: GameKey,

    /** The gameSessionId for which to start reservations for. */
    val gameSessionId: GameSessionId,
)
