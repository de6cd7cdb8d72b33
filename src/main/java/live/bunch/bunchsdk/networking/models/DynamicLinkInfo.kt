/*
 * Dynamic link data; all four properties are required and non-null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DynamicLinkInfo(
    val domainUriPrefix: String,
    val link: String,
    val androidInfo: AndroidInfo,
    val iosInfo: IOSInfo
)
