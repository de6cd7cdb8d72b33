/*
 * Converts LeavePartyRequest to and from a JSON object with the keys partyId and explicitLeave.
 * Both fields are required: a JSON null throws during the loop, and a missing key throws once the
 * object is closed. Unknown keys are skipped, and writing always emits both keys in order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LeavePartyRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LeavePartyRequest>() {
  /**
   * Index 0 is partyId and index 1 is explicitLeave, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("partyId", "explicitLeave")

  private val partyIdAdapter: JsonAdapter<PartyId> = moshi.adapter(PartyId::class.java,
      emptySet(), "partyId")

  /**
   * In Kotlin, Boolean::class.java is the primitive boolean type, so this asks Moshi for its
   * primitive boolean adapter.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "explicitLeave")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LeavePartyRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): LeavePartyRequest {
    var partyId: PartyId? = null
    var explicitLeave: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> partyId = partyIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("partyId", "partyId", reader)
        // Since explicitLeave has no default, a sender must include false explicitly; leaving the
        // key out makes the check after the loop throw.
        1 -> explicitLeave = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("explicitLeave", "explicitLeave", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With {"partyId": …} alone, partyId is set but explicitLeave is still null, so construction
    // throws for the missing explicitLeave.
    return LeavePartyRequest(
        partyId = partyId ?: throw Util.missingProperty("partyId", "partyId", reader),
        explicitLeave = explicitLeave ?: throw Util.missingProperty("explicitLeave",
            "explicitLeave", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LeavePartyRequest?) {
    // Nullable values have to go through a nullSafe wrapper; this adapter itself rejects null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("partyId")
    partyIdAdapter.toJson(writer, value_.partyId)
    writer.name("explicitLeave")
    booleanAdapter.toJson(writer, value_.explicitLeave)
    writer.endObject()
  }
}
