/*
 * Builds the partiesGameEntered event: each constructor argument becomes an entry in the property
 * map passed to Event, together with a fixed identifier string and the version string "10.0.0".
 */
package ly.iterative.itly

/**
 * When subGameKey is null, an empty array is spread into the map, so the key is left out entirely
 * rather than stored with a null value.
 */
class PartiesGameEntered(
    cameraPermissionGranted: Boolean,
    eventSource: String,
    gameKey: String,
    microphonePermissionGranted: Boolean,
    numPlayers: Int,
    partyId: String,
    trackingSource: String,
    subGameKey: String? = null
    ) : Event(
    "partiesGameEntered",
    mapOf(
          "cameraPermissionGranted" to cameraPermissionGranted,
          "eventSource" to eventSource,
          "gameKey" to gameKey,
          "microphonePermissionGranted" to microphonePermissionGranted,
          "numPlayers" to numPlayers,
          "partyId" to partyId,
          *(if (subGameKey != null) arrayOf<Pair<String, Any>>("subGameKey" to subGameKey) else arrayOf()),
          "trackingSource" to trackingSource,
    ),
    "6505723d-220c-4c46-a35a-77f05a0410f2",
    "10.0.0",
)
