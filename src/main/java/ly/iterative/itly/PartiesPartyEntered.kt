/*
 * Builds the partiesPartyEntered event by putting every constructor argument into the property map
 * passed to Event, with a fixed identifier and the version "14.0.0".
 */
package ly.iterative.itly

class PartiesPartyEntered(
    entrySource: String,
    eventSource: String,
    gameKey: String,
    numMembersInParty: Int,
    partyId: String,
    startedBy: StartedBy,
    trackingSource: String
    ) : Event(
    "partiesPartyEntered",
    mapOf(
          "entrySource" to entrySource,
          "eventSource" to eventSource,
          "gameKey" to gameKey,
          "numMembersInParty" to numMembersInParty,
          "partyId" to partyId,
          "startedBy" to startedBy.value,
          "trackingSource" to trackingSource,
    ),
    "7eb2ac04-2482-4436-8e74-208dcd1bcb6a",
    "14.0.0",
) {
    /**
     * The map stores value, not the enum name, so the event carries lowercase strings such as
     * "foregrounded" or "developer".
     */
    enum class StartedBy(val value: String) {
       FOREGROUNDED("foregrounded"),
       DEVELOPER("developer"),
    }
}
