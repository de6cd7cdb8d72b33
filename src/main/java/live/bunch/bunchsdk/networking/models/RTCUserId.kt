/*
 * Holds one AgoraUid; the annotation asks Moshi to generate its adapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
 data class RTCUserId(
	val agoraUid: AgoraUid
)
