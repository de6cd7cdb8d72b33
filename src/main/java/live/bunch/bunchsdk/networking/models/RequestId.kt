/*
 * Moshi-generated adapter maps this to a JSON object with field id.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestId(val id: String)
