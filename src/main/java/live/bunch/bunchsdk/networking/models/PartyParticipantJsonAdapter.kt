/*
 * Converts PartyParticipant objects to and from JSON objects keyed by their four property names,
 * and hands each value to an adapter obtained from the supplied Moshi instance. fromJson reads the
 * names in any order, records each known field and skips unknown ones. It builds the object only
 * after endObject, so all four fields must be present and none may be JSON null. toJson writes the
 * same four names in a fixed order.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartyParticipantJsonAdapter(moshi: Moshi) : JsonAdapter<PartyParticipant>() {
  /**
   * The position of each name here is the number selectName returns, and the when branches in
   * fromJson match on those numbers, so reordering this list breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accountId", "rtcUidApp",
      "rtcUidSdk", "userGameStatus")

  private val accountIdAdapter: JsonAdapter<AccountId> = moshi.adapter(AccountId::class.java,
      emptySet(), "accountId")

  /**
   * One adapter serves both rtc uid fields, since both have type RTCUserId.
   */
  private val rtcUserIdAdapter: JsonAdapter<RTCUserId> = moshi.adapter(RTCUserId::class.java,
      emptySet(), "rtcUidApp")

  private val userGameStatusAdapter: JsonAdapter<UserGameStatus> =
      moshi.adapter(UserGameStatus::class.java, emptySet(), "userGameStatus")

  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(")
    append("PartyParticipant")
    append(')')
  }

  override fun fromJson(reader: JsonReader): PartyParticipant {
    var accountId: AccountId? = null
    var rtcUidApp: RTCUserId? = null
    var rtcUidSdk: RTCUserId? = null
    var userGameStatus: UserGameStatus? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a name appears twice in the input, the later value overwrites the earlier one.
        0 -> accountId = accountIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accountId",
            "accountId", reader)
        1 -> rtcUidApp = rtcUserIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("rtcUidApp", "rtcUidApp", reader)
        2 -> rtcUidSdk = rtcUserIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("rtcUidSdk", "rtcUidSdk", reader)
        3 -> userGameStatus = userGameStatusAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("userGameStatus", "userGameStatus", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A name that never appeared fails here in argument order; for example, an object holding only
    // accountId and rtcUidApp throws missingProperty for rtcUidSdk.
    return PartyParticipant(
        accountId = accountId ?: throw Util.missingProperty("accountId", "accountId", reader),
        rtcUidApp = rtcUidApp ?: throw Util.missingProperty("rtcUidApp", "rtcUidApp", reader),
        rtcUidSdk = rtcUidSdk ?: throw Util.missingProperty("rtcUidSdk", "rtcUidSdk", reader),
        userGameStatus = userGameStatus ?: throw Util.missingProperty("userGameStatus",
            "userGameStatus", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PartyParticipant?) {
    // A null participant is rejected rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accountId")
    accountIdAdapter.toJson(writer, value.accountId)
    writer.name("rtcUidApp")
    rtcUserIdAdapter.toJson(writer, value.rtcUidApp)
    writer.name("rtcUidSdk")
    rtcUserIdAdapter.toJson(writer, value.rtcUidSdk)
    writer.name("userGameStatus")
    userGameStatusAdapter.toJson(writer, value.userGameStatus)
    writer.endObject()
  }
}
