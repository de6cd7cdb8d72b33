/*
 * Holds the reply to a join: a required Result, plus party details, RTC token and account id, each
 * nullable.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinReservedPartyBySessionIdResponse(
  val result: Result,
  val partyDetails: PartyDetails?,
  val rtcAuthToken: RTCAuthToken?,
  val accountId: AccountId?
) {
  enum class Result { RESULT_OK, RESULT_PARTY_FULL, RESULT_UNKNOWN }
}
