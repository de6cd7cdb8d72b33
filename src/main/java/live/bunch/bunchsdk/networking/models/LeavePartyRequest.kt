/*
 * Request body naming the party to leave and whether the leave is explicit.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeavePartyRequest(
  val partyId: PartyId,
  val explicitLeave: Boolean
)
