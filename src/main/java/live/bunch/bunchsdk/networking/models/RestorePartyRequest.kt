/*
 * Empty request body that Moshi serializes with RestorePartyRequestJsonAdapter.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RestorePartyRequest
