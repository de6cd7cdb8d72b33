/*
 * Converts GetUserProfilesResponse to and from a JSON object with two optional list keys,
 * userProfiles and notFoundAccountIds. Neither field is required, so a null value and an absent
 * key both leave the field null. Writing always emits both names in the same order and passes any
 * null to the list adapters.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetUserProfilesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetUserProfilesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userProfiles",
      "notFoundAccountIds")

  private val nullableListOfUserProfileAdapter: JsonAdapter<List<UserProfile>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserProfile::class.java),
      emptySet(), "userProfiles")

  private val nullableListOfAccountIdAdapter: JsonAdapter<List<AccountId>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AccountId::class.java),
      emptySet(), "notFoundAccountIds")

  /**
   * Capacity 45 is 21 prefix characters, 23 in the class name and 1 bracket.
   */
  override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("GetUserProfilesResponse").append(')')
      }

  override fun fromJson(reader: JsonReader): GetUserProfilesResponse = reader.run {
    var _userProfiles: List<UserProfile>? = null
    var _notFoundAccountIds: List<AccountId>? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        // Index 0 is userProfiles and index 1 is notFoundAccountIds, following the order given to
        // options.
        0 ->
            _userProfiles = nullableListOfUserProfileAdapter.fromJson(this)
        1 ->
            _notFoundAccountIds = nullableListOfAccountIdAdapter.fromJson(this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          // selectName leaves an unmatched name unread, which is why skipName runs before
          // skipValue discards the value.
          skipValue()
        }
      }
    }
    endObject()
    // An input such as {} yields a response with both fields null, and no exception is thrown.
    return GetUserProfilesResponse(
        userProfiles = _userProfiles,
        notFoundAccountIds = _notFoundAccountIds
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetUserProfilesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userProfiles")
    nullableListOfUserProfileAdapter.toJson(writer, value_.userProfiles)
    writer.name("notFoundAccountIds")
    nullableListOfAccountIdAdapter.toJson(writer, value_.notFoundAccountIds)
    writer.endObject()
  }
}
