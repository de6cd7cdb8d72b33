/*
 * Converts AssociateGuestAccountResponse to and from a JSON object with the keys result and
 * bunchGameToken. fromJson makes one pass over the object, stores each known key in a local, skips
 * any other key, and then builds the response. toJson writes both keys in a fixed order. Each
 * field value goes through an adapter that is looked up once from the supplied Moshi.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssociateGuestAccountResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AssociateGuestAccountResponse>() {
  /**
   * The positions in this list are the numbers that the when in fromJson matches on, so reordering
   * or inserting names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result", "bunchGameToken")

  private val resultAdapter: JsonAdapter<AssociateGuestAccountResponse.Result> =
      moshi.adapter(AssociateGuestAccountResponse.Result::class.java, emptySet(), "result")

  private val nullableBunchGameTokenAdapter: JsonAdapter<BunchGameToken?> =
      moshi.adapter(BunchGameToken::class.java, emptySet(), "bunchGameToken")

  /**
   * The capacity of 51 is the exact output length: 21 characters for the prefix, 29 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("AssociateGuestAccountResponse").append(')') }

  override fun fromJson(reader: JsonReader): AssociateGuestAccountResponse {
    var result: AssociateGuestAccountResponse.Result? = null
    var bunchGameToken: BunchGameToken? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for result throws here, while a missing key is caught after the
          // loop. If the key repeats, the last value wins.
          result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
              reader)
        }
        1 -> bunchGameToken = nullableBunchGameTokenAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AssociateGuestAccountResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader),
        bunchGameToken = bunchGameToken
    )
  }

  override fun toJson(writer: JsonWriter, value_: AssociateGuestAccountResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.name("bunchGameToken")
    nullableBunchGameTokenAdapter.toJson(writer, value_.bunchGameToken)
    writer.endObject()
  }
}
