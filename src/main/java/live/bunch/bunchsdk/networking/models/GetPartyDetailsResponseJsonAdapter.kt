/*
 * Converts GetPartyDetailsResponse to and from a JSON object with the keys result and
 * partyDetails. Reading walks the object once, matches each key against options by position and
 * passes its value to that field's adapter. Writing emits both keys in a fixed order through the
 * same adapters, which are taken from Moshi once, at construction.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetPartyDetailsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetPartyDetailsResponse>() {
  /**
   * The position of each name is the number the when in fromJson switches on, so reordering the
   * names here means renumbering the branches there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result", "partyDetails")

  private val resultAdapter: JsonAdapter<GetPartyDetailsResponse.Result> =
      moshi.adapter(GetPartyDetailsResponse.Result::class.java, emptySet(), "result")

  private val nullablePartyDetailsAdapter: JsonAdapter<PartyDetails?> =
      moshi.adapter(PartyDetails::class.java, emptySet(), "partyDetails")

  override fun toString(): String =
      buildString(45) {
        // Capacity 45 is the exact length of the text: 21 characters of prefix, 23 of class name
        // and 1 bracket.
        append("GeneratedJsonAdapter(").append("GetPartyDetailsResponse").append(')')
      }

    override fun fromJson(reader: JsonReader): GetPartyDetailsResponse = reader.run {
    var _result: GetPartyDetailsResponse.Result? = null
    var _partyDetails: PartyDetails? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        // A result key that holds null is rejected at once, while an absent result key is only
        // caught after the loop.
        0 ->
            _result = resultAdapter.fromJson(this) ?:
                throw Util.unexpectedNull("result", "result", this)
        1 ->
            _partyDetails = nullablePartyDetailsAdapter.fromJson(this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // A repeated key keeps its last value, and an absent partyDetails stays null.
    return GetPartyDetailsResponse(
        result = _result ?:
            throw Util.missingProperty("result", "result", this),
        partyDetails = _partyDetails
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetPartyDetailsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.name("partyDetails")
    nullablePartyDetailsAdapter.toJson(writer, value_.partyDetails)
    writer.endObject()
  }
}
