/*
 * Holds one game session id and is serialized by a generated Moshi adapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkGameSessionRequest(
    val gameSessionId: GameSessionId,
)
