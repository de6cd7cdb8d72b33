/*
 * Holds one account string, read and written through AgoraUidJsonAdapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgoraUid(
     val account: String
)
