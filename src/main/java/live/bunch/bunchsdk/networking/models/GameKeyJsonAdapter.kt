/*
 * Reads and writes GameKey as a JSON object with a single string field, "key". fromJson matches
 * names against a prebuilt Options table, skips unknown names and rejects a null or absent key.
 * toJson writes that one field and refuses a null GameKey.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class GameKeyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GameKey>() {
  /**
   * selectName returns 0 for "key" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key")

  /**
   * The delegate string adapter can return null; fromJson turns that into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "key")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("GameKey").append(')')
  }

  public override fun fromJson(reader: JsonReader): GameKey {
      var key: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
          // For example, {"key":"a","x":1} gives GameKey("a"). If "key" appears twice, the last
          // value wins.
          when (reader.selectName(options)) {
              // {"key":null} fails here with unexpectedNull.
              0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
                      reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // {} reaches this point with key unset and throws missingProperty.
      return GameKey(
        key = key ?: throw Util.missingProperty("key", "key", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: GameKey?) {
      // Nullable values must go through nullSafe(), which handles null before this method is
      // called.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("key")
      stringAdapter.toJson(writer, value_.key)
      writer.endObject()
  }
}
