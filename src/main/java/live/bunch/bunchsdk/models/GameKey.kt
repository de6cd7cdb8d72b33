/*
 * Wraps the game key string as a distinct type.
 */
package live.bunch.bunchsdk.models

data class GameKey(val value: String)
