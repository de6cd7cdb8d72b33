/*
 * Pairs a party participant with their user profile, which may be absent.
 */
package live.bunch.bunchsdk.models

data class ParticipantProfile(
        val participant: PartyDetails.PartyParticipant,
        val profile: UserProfile?,
)
