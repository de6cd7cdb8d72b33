/*
 * Holds a required game key plus optional session id and host account.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameSelection(
    val gameKey: GameKey,
    val gameSessionId: GameSessionId?,
    val gameHost: AccountId?
)
