package live.bunch.bunchsdk.internal

import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.models.PartyMode

/**
 * The party mode of the service as the public party type, and back.
 */
fun PartyMode.toBunchPartyType(): BunchPartyType = when (this) {
    PartyMode.VOICE_ONLY -> BunchPartyType.VOICE_ONLY
    PartyMode.VOICE_AND_VIDEO -> BunchPartyType.VOICE_AND_VIDEO
}

fun BunchPartyType.toModel(): PartyMode = when (this) {
    BunchPartyType.VOICE_ONLY -> PartyMode.VOICE_ONLY
    BunchPartyType.VOICE_AND_VIDEO -> PartyMode.VOICE_AND_VIDEO
}
