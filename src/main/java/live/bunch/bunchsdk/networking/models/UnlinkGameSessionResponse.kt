/*
 * Wraps one non-null Result value, either RESULT_OK or RESULT_UNKNOWN.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnlinkGameSessionResponse(
  val result: Result
) {
  enum class Result {
    RESULT_OK,
    RESULT_UNKNOWN,
  }
}
