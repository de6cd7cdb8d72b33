/*
 * Empty request body with no fields; Moshi writes it as {}.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class GetPartyDetailsRequest()
