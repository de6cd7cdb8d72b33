/*
 * Declares logging for plain text and for tagged error text.
 */
package live.bunch.bunchsdk.internal

interface Logger {
    fun log(text: String)
    fun logE(tag: String, text: String)
}
