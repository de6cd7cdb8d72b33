/*
 * Converts UnlinkGameSessionResponse to and from a JSON object whose one property, result, is
 * handled by an enum adapter obtained from Moshi at construction. fromJson walks the object's
 * names, skips unknown ones, and keeps the last result it reads. It throws if result is null or
 * never appears. toJson writes result as the only name.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UnlinkGameSessionResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnlinkGameSessionResponse>() {
  /**
   * Index 0 of these options is result, and selectName returns -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val resultAdapter: JsonAdapter<UnlinkGameSessionResponse.Result> =
      moshi.adapter(UnlinkGameSessionResponse.Result::class.java, emptySet(), "result")

  /**
   * Capacity 47 is 21 prefix characters plus 25 for the class name plus 1.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("UnlinkGameSessionResponse").append(')') }

  public override fun fromJson(reader: JsonReader): UnlinkGameSessionResponse {
    var result_: UnlinkGameSessionResponse.Result? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          result_ = resultAdapter.fromJson(reader)
          // A JSON null for result throws here instead of reaching the non-null property.
          if (result_ == null) {
            throw Util.unexpectedNull("result", "result", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after endObject, so a missing result is reported once the whole
    // object has been consumed.
    return UnlinkGameSessionResponse(
        result = result_ ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UnlinkGameSessionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
