/*
 * Reads and writes UnlinkGameSessionRequest as a JSON object with no properties. fromJson consumes
 * and discards every name and value inside the object, then builds the request with no arguments.
 * toJson always emits an empty object, {}.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class UnlinkGameSessionRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnlinkGameSessionRequest>() {
  /**
   * With no names in the options, selectName never matches, so every property falls to the skip
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  /**
   * Capacity 46 is the exact length: 21 characters of prefix, 24 of class name and 1 closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("UnlinkGameSessionRequest").append(')') }

  public override fun fromJson(reader: JsonReader): UnlinkGameSessionRequest {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UnlinkGameSessionRequest(
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UnlinkGameSessionRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
