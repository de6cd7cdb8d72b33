/*
 * Holds an iOS bundle identifier as one required string.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IOSInfo(
    val iosBundleId: String
)
