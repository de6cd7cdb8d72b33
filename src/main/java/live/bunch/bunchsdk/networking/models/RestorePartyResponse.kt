/*
 * Holds a restore-party reply: a required Result plus four optional parts, each null when the JSON
 * omits it or sends null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RestorePartyResponse (
    val result: RestorePartyResponse.Result, // result is the status of that service call
    val partyDetails: PartyDetails?,
    val rtcAuthToken: RTCAuthToken?,
    val userPartyMediaSetting: PartyMediaSettings?,
    val accountId: AccountId?
) {
    enum class Result {
        RESULT_OK,
        RESULT_NOT_FOUND,
        RESULT_UNKNOWN
    }
}
