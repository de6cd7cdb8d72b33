/*
 * Wraps an account id string as a distinct type.
 */
package live.bunch.bunchsdk.models

data class AccountId(val value: String)
