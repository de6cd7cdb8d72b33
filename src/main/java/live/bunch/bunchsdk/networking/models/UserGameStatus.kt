/*
 * Holds a user's optional game key and required game status.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserGameStatus(
    val gameKey: GameKey?,
    val gameStatus: GameStatus,
)
