/*
 * Converts CreateGuestAccountResponse to and from a JSON object with result, bunchGameToken and
 * accountId. When reading, only result is mandatory: a null value throws at once, and a missing
 * key throws after the object closes. The other two fields accept null or absence and end up null.
 * Writing emits all three names in a fixed order and passes nulls to the nullable adapters.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateGuestAccountResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateGuestAccountResponse>() {
  /**
   * This order fixes the indexes 0, 1 and 2 used by the when in fromJson, so any change here must
   * be mirrored there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result", "bunchGameToken",
      "accountId")

  private val resultAdapter: JsonAdapter<CreateGuestAccountResponse.Result> =
      moshi.adapter(CreateGuestAccountResponse.Result::class.java, emptySet(), "result")

  private val nullableBunchGameTokenAdapter: JsonAdapter<BunchGameToken?> =
      moshi.adapter(BunchGameToken::class.java, emptySet(), "bunchGameToken")

  private val nullableAccountIdAdapter: JsonAdapter<AccountId?> =
      moshi.adapter(AccountId::class.java, emptySet(), "accountId")

  /**
   * 48 is the exact length of the result: 21 + 26 + 1.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("CreateGuestAccountResponse").append(')') }

  override fun fromJson(reader: JsonReader): CreateGuestAccountResponse {
    var result: CreateGuestAccountResponse.Result? = null
    var bunchGameToken: BunchGameToken? = null
    var accountId: AccountId? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
              reader)
        }
        1 -> bunchGameToken = nullableBunchGameTokenAdapter.fromJson(reader)
        2 -> accountId = nullableAccountIdAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well keeps the reader aligned on the next name, so unknown keys
          // never stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreateGuestAccountResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader),
        bunchGameToken = bunchGameToken,
        accountId = accountId
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateGuestAccountResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.name("bunchGameToken")
    nullableBunchGameTokenAdapter.toJson(writer, value_.bunchGameToken)
    // Whether a null accountId still emits its key depends on the writer's serializeNulls setting.
    writer.name("accountId")
    nullableAccountIdAdapter.toJson(writer, value_.accountId)
    writer.endObject()
  }
}
