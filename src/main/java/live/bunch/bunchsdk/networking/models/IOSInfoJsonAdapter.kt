/*
 * Converts IOSInfo to and from a JSON object whose single key, iosBundleId, must hold a non-null
 * string. Reading fails on an explicit null or an absent key, and writing emits just that one
 * pair.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IOSInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IOSInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("iosBundleId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "iosBundleId")

  /**
   * Capacity 29 is the exact length: 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("IOSInfo").append(')')
      }

  override fun fromJson(reader: JsonReader): IOSInfo = reader.run {
    var _iosBundleId: String? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        // Any key other than iosBundleId is skipped, so extra keys do not fail the read.
        0 ->
            _iosBundleId = stringAdapter.fromJson(this) ?:
                throw Util.unexpectedNull("iosBundleId", "iosBundleId", this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    return IOSInfo(
        iosBundleId = _iosBundleId ?:
            throw Util.missingProperty("iosBundleId", "iosBundleId", this)
    )
  }

  override fun toJson(writer: JsonWriter, value_: IOSInfo?) {
    // A null value is refused rather than written as JSON null, so callers who need nulls must
    // wrap this adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("iosBundleId")
    stringAdapter.toJson(writer, value_.iosBundleId)
    writer.endObject()
  }
}
