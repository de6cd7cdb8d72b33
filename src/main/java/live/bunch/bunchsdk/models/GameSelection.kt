/*
 * Pairs a game key with an optional session id and host account.
 */
package live.bunch.bunchsdk.models

data class GameSelection(
        val gameKey: GameKey,
        val gameSessionId: GameSessionId?,
        val gameHost: AccountId?,
)
