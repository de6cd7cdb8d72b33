/*
 * Wraps a PartyDetails value for JSON through a generated Moshi adapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PartyStatusUpdated(
    val details: PartyDetails
)
