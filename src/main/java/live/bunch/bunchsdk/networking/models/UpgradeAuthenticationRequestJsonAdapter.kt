/*
 * Reads and writes UpgradeAuthenticationRequest as a JSON object with one required gameToken
 * property. That property is delegated to a BunchGameToken adapter obtained from Moshi at
 * construction. fromJson skips unknown names, keeps the last gameToken seen, and throws if it is
 * null or absent. toJson emits gameToken as the only name.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UpgradeAuthenticationRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpgradeAuthenticationRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("gameToken")

  private val bunchGameTokenAdapter: JsonAdapter<BunchGameToken> =
      moshi.adapter(BunchGameToken::class.java, emptySet(), "gameToken")

  /**
   * Capacity 50 is the exact length: 21 prefix characters, 28 of class name and 1 closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("UpgradeAuthenticationRequest").append(')') }

  public override fun fromJson(reader: JsonReader): UpgradeAuthenticationRequest {
    var gameToken_: BunchGameToken? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          gameToken_ = bunchGameTokenAdapter.fromJson(reader)
          // A JSON null for gameToken throws immediately, with the reader's path in the error.
          if (gameToken_ == null) {
            throw Util.unexpectedNull("gameToken", "gameToken", reader)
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
    // Reaching here without any gameToken name, for example with input {}, throws a
    // missing-property error.
    return UpgradeAuthenticationRequest(
        gameToken = gameToken_ ?: throw Util.missingProperty("gameToken", "gameToken", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpgradeAuthenticationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameToken")
    bunchGameTokenAdapter.toJson(writer, value_.gameToken)
    writer.endObject()
  }
}
