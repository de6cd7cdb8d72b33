/*
 * Enumerates a party's mode: unspecified, voice only, or video.
 */
package live.bunch.bunchsdk.networking.models

enum class PartyMode {
    PARTY_MODE_UNSPECIFIED,
    PARTY_MODE_VOICE_ONLY,
    PARTY_MODE_VIDEO,
}
