/*
 * Carries a Result status and an optional BunchGameToken that may be null; Result lists four
 * outcomes.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssociateGuestAccountResponse(
        val result: Result,
        val bunchGameToken: BunchGameToken?
) {
    enum class Result {
        RESULT_OK, RESULT_NOT_FOUND, RESULT_INVALID_TOKEN, RESULT_UNSPECIFIED
    }
}
