/*
 * Declares a request type with no properties, marked for a Moshi adapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UnlinkGameSessionRequest
