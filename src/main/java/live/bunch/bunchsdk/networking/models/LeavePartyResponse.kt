/*
 * Reply to a leave request; result defaults to RESULT_OK, its only constant.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeavePartyResponse(
  val result: Result = Result.RESULT_OK
) {
  enum class Result { RESULT_OK }
}
