/*
 * Hashes a string with MD5 and reads the digest's first four bytes as a little-endian Int.
 */
package live.bunch.bunchsdk.tools

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

fun String.MD5HashInt(): Int {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).int
}
