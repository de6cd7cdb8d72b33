/*
 * A request type with no fields, serialized as an empty JSON object.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PartyReservationUpdatesStopRequest
