/*
 * Holds a required result plus a token and an account id, which stay null when absent from the
 * JSON.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateGuestAccountResponse(
  val result: Result,
  val bunchGameToken: BunchGameToken?,
  val accountId: AccountId?
) {
  enum class Result {
    RESULT_OK,
    RESULT_GAME_NOT_FOUND,
    RESULT_UNSPECIFIED
  }
}
