/*
 * Serializes PartyReservationUpdatesStopRequest, which has no properties, as an empty JSON object.
 * Reading accepts any object, discards all of its members and returns a new instance.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PartyReservationUpdatesStopRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<PartyReservationUpdatesStopRequest>() {
  /**
   * With an empty options list, selectName returns -1 for every name, so every member goes to the
   * skip branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = buildString(56) {
    append("GeneratedJsonAdapter(")
    append("PartyReservationUpdatesStopRequest")
    append(')')
  }

  override fun fromJson(reader: JsonReader): PartyReservationUpdatesStopRequest {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PartyReservationUpdatesStopRequest(
    )
  }

  override fun toJson(writer: JsonWriter, value: PartyReservationUpdatesStopRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
