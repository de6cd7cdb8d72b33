/*
 * Converts RestorePartyResponse to and from JSON by handing each property to its own adapter,
 * taken from the Moshi instance at construction. fromJson fills one local per property while
 * walking the object's keys in any order, then builds the response once the object closes. Only
 * "result" is required; the other four stay null when absent or null. toJson writes all five keys
 * in a fixed order and passes nulls through to the nullable adapters.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RestorePartyResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RestorePartyResponse>() {

    /**
     * Positions 0 to 4 in this list are the indexes matched in fromJson, so reordering or adding
     * names here must be mirrored in the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("result", "partyDetails",
            "rtcAuthToken", "userPartyMediaSetting", "accountId")

    /**
     * Reads the result as an enum constant name; a string matching none of the three constants
     * makes the enum adapter throw rather than fall back to RESULT_UNKNOWN.
     */
    private val resultAdapter: JsonAdapter<RestorePartyResponse.Result> =
            moshi.adapter(RestorePartyResponse.Result::class.java, emptySet(), "result")

    private val nullablePartyDetailsAdapter: JsonAdapter<PartyDetails?> =
            moshi.adapter(PartyDetails::class.java, emptySet(), "partyDetails")

    private val nullableRTCAuthTokenAdapter: JsonAdapter<RTCAuthToken?> =
            moshi.adapter(RTCAuthToken::class.java, emptySet(), "rtcAuthToken")

    private val nullablePartyMediaSettingsAdapter: JsonAdapter<PartyMediaSettings?> =
            moshi.adapter(PartyMediaSettings::class.java, emptySet(), "userPartyMediaSetting")

    private val nullableAccountIdAdapter: JsonAdapter<AccountId?> =
            moshi.adapter(AccountId::class.java, emptySet(), "accountId")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RestorePartyResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RestorePartyResponse {
        var result: RestorePartyResponse.Result? = null
        var partyDetails: PartyDetails? = null
        var rtcAuthToken: RTCAuthToken? = null
        var userPartyMediaSetting: PartyMediaSettings? = null
        var accountId: AccountId? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null result fails here at once, while a missing result is only
                // caught after endObject, when the constructor arguments are built.
                0 ->
                    result = resultAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("result", "result", reader)
                // These branches accept an explicit null, and a duplicate key keeps the last
                // value, so {"accountId": ..., "accountId": null} ends with a null accountId.
                1 ->
                    partyDetails = nullablePartyDetailsAdapter.fromJson(reader)
                2 ->
                    rtcAuthToken = nullableRTCAuthTokenAdapter.fromJson(reader)
                3 ->
                    userPartyMediaSetting = nullablePartyMediaSettingsAdapter.fromJson(reader)
                4 ->
                    accountId = nullableAccountIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consuming the closing brace before building leaves the reader positioned after this
        // object for whatever reads next.
        reader.endObject()
        return RestorePartyResponse(
                result = result ?: throw Util.missingProperty("result", "result", reader),
                partyDetails = partyDetails,
                rtcAuthToken = rtcAuthToken,
                userPartyMediaSetting = userPartyMediaSetting,
                accountId = accountId
        )
    }

    override fun toJson(writer: JsonWriter, value_: RestorePartyResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value_.result)
        writer.name("partyDetails")
        // For a null partyDetails the adapter writes a JSON null; whether the name stays in the
        // output depends on the writer's serializeNulls setting.
        nullablePartyDetailsAdapter.toJson(writer, value_.partyDetails)
        writer.name("rtcAuthToken")
        nullableRTCAuthTokenAdapter.toJson(writer, value_.rtcAuthToken)
        writer.name("userPartyMediaSetting")
        nullablePartyMediaSettingsAdapter.toJson(writer, value_.userPartyMediaSetting)
        writer.name("accountId")
        nullableAccountIdAdapter.toJson(writer, value_.accountId)
        writer.endObject()
    }
}
