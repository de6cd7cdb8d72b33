/*
 * Request body carrying one required DynamicLinkInfo, serialized by Moshi.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetFirebaseLinkRequest(
    val dynamicLinkInfo: DynamicLinkInfo
)
