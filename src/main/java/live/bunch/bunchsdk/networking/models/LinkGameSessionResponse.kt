/*
 * Holds a single result, which is one of the three constants of the nested Result enum.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkGameSessionResponse(
    val result: Result,
) {

    enum class Result {
        RESULT_OK,
        RESULT_NOT_FOUND,
        RESULT_UNKNOWN,
    }
}
