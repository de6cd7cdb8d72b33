/*
 * Builds the partiesGameExited event: each constructor argument becomes an entry in the property
 * map passed to Event, together with a fixed identifier string and the version string "9.0.0".
 */
package ly.iterative.itly

/**
 * When subGameKey is null, an empty array is spread into the map, so the key is left out entirely
 * rather than stored with a null value.
 */
class PartiesGameExited(
    cameraPermissionGranted: Boolean,
    eventSource: String,
    gameKey: String,
    microphonePermissionGranted: Boolean,
    numPlayers: Int,
    partyId: String,
    trackingSource: String,
    subGameKey: String? = null
    ) : Event(
    "partiesGameExited",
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
    "47f6a07e-8984-4313-9895-d436f5990024",
    "9.0.0",
)
