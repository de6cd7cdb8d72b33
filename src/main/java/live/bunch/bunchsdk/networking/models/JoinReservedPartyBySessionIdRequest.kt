/*
 * Pairs a game session id with a party mode for JSON serialization.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinReservedPartyBySessionIdRequest(
    val gameSessionId: GameSessionId,
    val partyMode: PartyMode
)
