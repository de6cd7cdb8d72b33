/*
 * Builds the partiesPartyExited event. All fourteen constructor arguments go into the property map
 * passed to Event: the enum arguments are converted to their value strings, and the rest go in
 * unchanged. A fixed identifier and the version "11.0.0" are passed as well.
 */
package ly.iterative.itly

class PartiesPartyExited(
    durationOfParty: Double,
    endedBy: EndedBy,
    eventSource: String,
    finalLockedStatus: FinalLockedStatus,
    gameKey: String,
    gamesPlayed: String,
    hasToggledCamera: Boolean,
    hasToggledMic: Boolean,
    initialLockStatus: InitialLockStatus,
    numDistinctMembers: Int,
    numGamesPlayed: Double,
    numMaxMembersInParty: Int,
    partyId: String,
    trackingSource: String
    ) : Event(
    "partiesPartyExited",
    mapOf(
          "durationOfParty" to durationOfParty,
          "endedBy" to endedBy.value,
          "eventSource" to eventSource,
          "finalLockedStatus" to finalLockedStatus.value,
          "gameKey" to gameKey,
          "gamesPlayed" to gamesPlayed,
          "hasToggledCamera" to hasToggledCamera,
          "hasToggledMic" to hasToggledMic,
          "initialLockStatus" to initialLockStatus.value,
          "numDistinctMembers" to numDistinctMembers,
          "numGamesPlayed" to numGamesPlayed,
          "numMaxMembersInParty" to numMaxMembersInParty,
          "partyId" to partyId,
          "trackingSource" to trackingSource,
    ),
    "9aa6ee9e-cf67-4d12-99cf-aeeef2f8f1ad",
    "11.0.0",
) {
    /**
     * NULL sends the literal text "null", so the endedBy property is always present as a non-null
     * string.
     */
    enum class EndedBy(val value: String) {
       NULL("null"),
       DEVELOPER("developer"),
       USER_LEAVE("userLeave"),
       USER_DRAG("userDrag"),
       BACKGROUNDED("backgrounded"),
    }
    /**
     * This enum is separate from InitialLockStatus although the two share the same entries; both
     * send the capitalized strings "Locked" or "Unlocked".
     */
    enum class FinalLockedStatus(val value: String) {
       LOCKED("Locked"),
       UNLOCKED("Unlocked"),
    }
    enum class InitialLockStatus(val value: String) {
       LOCKED("Locked"),
       UNLOCKED("Unlocked"),
    }
}
