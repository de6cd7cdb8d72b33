/*
 * Describes a party: its id, code, status, type, participants, mode and an optional selected game,
 * which is the only nullable field.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PartyDetails(
    val id: PartyId,
    val code: PartyCode,
    val status: PartyStatus,
    val partyType: PartyType,
    val participant: List<PartyParticipant>,
    val selectedGame: GameSelection?,
    val partyMode: PartyMode,
)
