/*
 * Converts GetUserProfilesRequest to and from a JSON object with one required key, accountIds. Its
 * value is read and written as a list through a list-of-AccountId adapter that is fetched from
 * Moshi at construction.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetUserProfilesRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetUserProfilesRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("accountIds")

  /**
   * The parameterized type List<AccountId> lets Moshi pick an adapter for the elements rather than
   * for a raw List.
   */
  private val listOfAccountIdAdapter: JsonAdapter<List<AccountId>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AccountId::class.java),
      emptySet(), "accountIds")

  /**
   * Capacity 44 matches the text length: 21 characters for the prefix, 22 for the class name and 1
   * for the bracket.
   */
  override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("GetUserProfilesRequest").append(')')
      }

  override fun fromJson(reader: JsonReader): GetUserProfilesRequest = reader.run {
    var _accountIds: List<AccountId>? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 ->
            _accountIds = listOfAccountIdAdapter.fromJson(this) ?:
                throw Util.unexpectedNull("accountIds", "accountIds", this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // With no accountIds key the read fails here, whereas an empty array is accepted as an empty
    // list.
    return GetUserProfilesRequest(
        accountIds = _accountIds ?:
            throw Util.missingProperty("accountIds", "accountIds", this)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetUserProfilesRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accountIds")
    listOfAccountIdAdapter.toJson(writer, value_.accountIds)
    writer.endObject()
  }
}
