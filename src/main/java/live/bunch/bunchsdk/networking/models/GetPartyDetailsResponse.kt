/*
 * Party details reply: a required result code plus details that may be null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetPartyDetailsResponse(
    val result: Result,
    val partyDetails: PartyDetails?
) {
    public enum class Result {
        RESULT_OK,
        RESULT_NOT_FOUND,
        RESULT_UNKNOWN,
    }
}
