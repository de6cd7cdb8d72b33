/*
 * Acknowledges stream session updates with a required Result code and an optional RequestId.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamSessionUpdatesAcknowledge (
    val result: StreamSessionUpdatesAcknowledge.Result,
    val requestId: RequestId?
) {
    enum class Result {
        RESULT_OK,
        RESULT_INVALID_OR_EXPIRED_GAME_TOKEN,
        RESULT_INVALID_API_KEY,
        RESULT_INVALID_GAME_KEY
    }
}
