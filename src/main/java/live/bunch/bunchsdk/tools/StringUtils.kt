package live.bunch.bunchsdk.tools

/**
 * Removes every character outside the printable ASCII range (0x20..0x7e).
 */
internal fun String.removeUnacceptableOkhttpChars() = replace(Regex("[^\\x20-\\x7e]"), "")
