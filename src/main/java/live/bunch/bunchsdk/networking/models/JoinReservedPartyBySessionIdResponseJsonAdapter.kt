/*
 * Converts JoinReservedPartyBySessionIdResponse to and from a JSON object, using one adapter per
 * field fetched from Moshi at construction. Only result is required: a null or absent result
 * throws. The other three fields accept JSON null and stay null when their key is missing. Unknown
 * keys are skipped, and writing emits the four keys in a fixed order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JoinReservedPartyBySessionIdResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JoinReservedPartyBySessionIdResponse>() {
  /**
   * Positions 0 to 3 match the when branches in fromJson, so this order and those numbers must
   * change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result", "partyDetails",
      "rtcAuthToken", "accountId")

  private val resultAdapter: JsonAdapter<JoinReservedPartyBySessionIdResponse.Result> =
      moshi.adapter(JoinReservedPartyBySessionIdResponse.Result::class.java, emptySet(), "result")

  private val nullablePartyDetailsAdapter: JsonAdapter<PartyDetails?> =
      moshi.adapter(PartyDetails::class.java, emptySet(), "partyDetails")

  private val nullableRTCAuthTokenAdapter: JsonAdapter<RTCAuthToken?> =
      moshi.adapter(RTCAuthToken::class.java, emptySet(), "rtcAuthToken")

  private val nullableAccountIdAdapter: JsonAdapter<AccountId?> =
      moshi.adapter(AccountId::class.java, emptySet(), "accountId")

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("JoinReservedPartyBySessionIdResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): JoinReservedPartyBySessionIdResponse {
    var result: JoinReservedPartyBySessionIdResponse.Result? = null
    var partyDetails: PartyDetails? = null
    var rtcAuthToken: RTCAuthToken? = null
    var accountId: AccountId? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the other three fields, a JSON null for result is rejected here, before the
        // object is finished.
        0 -> result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
                reader)
        // There is no null check here, so {"partyDetails": null} and a missing partyDetails key
        // both leave the field null.
        1 -> partyDetails = nullablePartyDetailsAdapter.fromJson(reader)
        2 -> rtcAuthToken = nullableRTCAuthTokenAdapter.fromJson(reader)
        3 -> accountId = nullableAccountIdAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only result is checked after the loop; the three nullable locals pass through as read,
    // including null.
    return JoinReservedPartyBySessionIdResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader),
        partyDetails = partyDetails,
        rtcAuthToken = rtcAuthToken,
        accountId = accountId
    )
  }

  override fun toJson(writer: JsonWriter, value_: JoinReservedPartyBySessionIdResponse?) {
    // Nullable values have to go through a nullSafe wrapper; this adapter itself rejects null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.name("partyDetails")
    // A null partyDetails is still handed to its adapter under its key rather than skipped here.
    nullablePartyDetailsAdapter.toJson(writer, value_.partyDetails)
    writer.name("rtcAuthToken")
    nullableRTCAuthTokenAdapter.toJson(writer, value_.rtcAuthToken)
    writer.name("accountId")
    nullableAccountIdAdapter.toJson(writer, value_.accountId)
    writer.endObject()
  }
}
