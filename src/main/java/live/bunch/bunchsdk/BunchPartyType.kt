package live.bunch.bunchsdk

/**
 * Media a party carries; fixed for each BunchParty instance.
 */
enum class BunchPartyType {
    /**
     * The party is a normal party that has camera and microphone
     */
    VOICE_AND_VIDEO,
    /**
     * The party has only microphone
     */
    VOICE_ONLY
}
