/*
 * Reads and writes PartyId as a one-key JSON object whose "id" holds a string, for example
 * {"id":"abc"} → PartyId(id = "abc"). Other keys are skipped on read, and a missing or null "id"
 * throws.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartyIdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PartyId>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * 29 = 21 chars of "GeneratedJsonAdapter(" plus 7 of "PartyId" plus 1 for ")".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("PartyId").append(')') }

  override fun fromJson(reader: JsonReader): PartyId {
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "id" throws unexpectedNull at once, before the object is
          // finished.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only after endObject, so an object without "id" throws missingProperty here.
    return PartyId(
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PartyId?) {
    if (value_ == null)
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
