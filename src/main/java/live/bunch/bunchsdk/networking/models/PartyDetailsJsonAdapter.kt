/*
 * Converts PartyDetails to and from JSON objects with Moshi, handing each field to a sub-adapter
 * that is fetched from the Moshi instance once, at construction. fromJson reads keys in any order,
 * matching each against the options table by index. It stores values in nullable locals and only
 * builds PartyDetails after the object closes. A required key that is absent or explicitly null
 * throws; only selectedGame may be missing or null. toJson writes all seven keys in one fixed
 * order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PartyDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PartyDetails>() {
  /**
   * The position of each name here is the case number selectName returns in fromJson, so adding or
   * reordering names means renumbering those cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "code", "status",
      "partyType", "participant", "selectedGame", "partyMode")

  private val partyIdAdapter: JsonAdapter<PartyId> = moshi.adapter(PartyId::class.java, emptySet(),
      "id")

  private val partyCodeAdapter: JsonAdapter<PartyCode> = moshi.adapter(PartyCode::class.java,
      emptySet(), "code")

  private val partyStatusAdapter: JsonAdapter<PartyStatus> = moshi.adapter(PartyStatus::class.java,
      emptySet(), "status")

  private val partyTypeAdapter: JsonAdapter<PartyType> = moshi.adapter(PartyType::class.java,
      emptySet(), "partyType")

  private val listOfPartyParticipantAdapter: JsonAdapter<List<PartyParticipant>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PartyParticipant::class.java),
      emptySet(), "participant")

  /**
   * This is the only adapter typed as nullable, matching selectedGame being the one field fromJson
   * lets stay null.
   */
  private val nullableGameSelectionAdapter: JsonAdapter<GameSelection?> =
      moshi.adapter(GameSelection::class.java, emptySet(), "selectedGame")

  private val partyModeAdapter: JsonAdapter<PartyMode> = moshi.adapter(PartyMode::class.java,
      emptySet(), "partyMode")

  /**
   * The capacity of 34 is the exact length of the result: 21 chars for "GeneratedJsonAdapter(", 12
   * for "PartyDetails" and 1 for ")".
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PartyDetails").append(')') }

  override fun fromJson(reader: JsonReader): PartyDetails {
    // Null in these locals means "not seen yet". A key that appears twice is simply assigned
    // again, so the last value wins.
    var id: PartyId? = null
    var code: PartyCode? = null
    var status: PartyStatus? = null
    var partyType: PartyType? = null
    var participant: List<PartyParticipant>? = null
    var selectedGame: GameSelection? = null
    var partyMode: PartyMode? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any name not in the table.
      when (reader.selectName(options)) {
        0 -> {
          // A present but JSON-null value fails here with unexpectedNull, which is kept distinct
          // from the missingProperty error raised later for an absent key.
          id = partyIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          code = partyCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
              reader)
        }
        2 -> {
          status = partyStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
              "status", reader)
        }
        3 -> {
          partyType = partyTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("partyType",
              "partyType", reader)
        }
        4 -> {
          participant = listOfPartyParticipantAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("participant", "participant", reader)
        }
        5 -> {
          // No null check is made, so both a JSON null and a missing key leave selectedGame null.
          selectedGame = nullableGameSelectionAdapter.fromJson(reader)
        }
        6 -> {
          partyMode = partyModeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("partyMode",
              "partyMode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and then its value are both consumed, so the next hasNext/selectName call
          // starts at the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields still null here were never present, and each one throws missingProperty
    // naming that field.
    return PartyDetails(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        code = code ?: throw Util.missingProperty("code", "code", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        partyType = partyType ?: throw Util.missingProperty("partyType", "partyType", reader),
        participant = participant ?: throw Util.missingProperty("participant", "participant",
            reader),
        selectedGame = selectedGame,
        partyMode = partyMode ?: throw Util.missingProperty("partyMode", "partyMode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PartyDetails?) {
    if (value_ == null)
      // Null input is rejected rather than written as JSON null; callers that need nulls must use
      // the nullSafe wrapper the message names.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    partyIdAdapter.toJson(writer, value_.id)
    writer.name("code")
    partyCodeAdapter.toJson(writer, value_.code)
    writer.name("status")
    partyStatusAdapter.toJson(writer, value_.status)
    writer.name("partyType")
    partyTypeAdapter.toJson(writer, value_.partyType)
    writer.name("participant")
    listOfPartyParticipantAdapter.toJson(writer, value_.participant)
    writer.name("selectedGame")
    // Written even when selectedGame is null, so the key always appears in the output.
    nullableGameSelectionAdapter.toJson(writer, value_.selectedGame)
    writer.name("partyMode")
    partyModeAdapter.toJson(writer, value_.partyMode)
    writer.endObject()
  }
}
