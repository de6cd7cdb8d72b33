/*
 * Wraps a username string as a distinct type.
 */
package live.bunch.bunchsdk.models

data class Username(val value: String)
