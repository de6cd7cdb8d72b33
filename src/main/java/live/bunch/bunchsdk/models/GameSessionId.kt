/*
 * Wraps a game session id string as a distinct type.
 */
package live.bunch.bunchsdk.models

data class GameSessionId(val value: String)
