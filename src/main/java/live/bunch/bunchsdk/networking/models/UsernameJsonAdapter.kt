/*
 * Reads and writes the Username model as a JSON object with a single "username" string field,
 * using Moshi. fromJson matches each field name against a one-entry options table and hands the
 * value to a String adapter; toJson writes that same field back.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UsernameJsonAdapter(moshi: Moshi) : JsonAdapter<Username>() {
  private val options: JsonReader.Options = JsonReader.Options.of("username")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "username")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Username").append(')') }

  /**
   * Any other field is skipped. If "username" appears twice, the last value wins. A JSON null
   * throws unexpectedNull, and a missing field throws missingProperty.
   */
  override fun fromJson(reader: JsonReader): Username {
    var username: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "username" because it is the only option, and -1 for any other
      // name.
      when (reader.selectName(options)) {
        0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Username(
        username = username ?: throw Util.missingProperty("username", "username", reader)
    )
  }

  /**
   * A null Username is rejected here rather than written as JSON null, so callers that may pass
   * null must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Username?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.endObject()
  }
}
