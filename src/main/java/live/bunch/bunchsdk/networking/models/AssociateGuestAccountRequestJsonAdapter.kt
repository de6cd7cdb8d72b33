/*
 * Serializes AssociateGuestAccountRequest as a JSON object with "bunchGameToken" and
 * "keepGuestParty", handing each value to an adapter fetched from Moshi for its type. Parsing
 * collects both fields into nullable locals in any order, skips unrecognized names, and only after
 * endObject checks that both arrived. Writing emits the two fields in a fixed order, token first.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AssociateGuestAccountRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AssociateGuestAccountRequest>() {
    /**
     * Positions in this list are the indices selectName returns: 0 for the token, 1 for the flag,
     * -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bunchGameToken",
            "keepGuestParty")

    private val bunchGameTokenAdapter: JsonAdapter<BunchGameToken> =
            moshi.adapter<BunchGameToken>(BunchGameToken::class.java, emptySet(), "bunchGameToken")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "keepGuestParty")

    override fun toString(): String {
        return buildString(22 + "AssociateGuestAccountRequest".length) {
            append("GeneratedJsonAdapter(").append("AssociateGuestAccountRequest").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AssociateGuestAccountRequest {
        reader.beginObject()
        var bunchGameToken: BunchGameToken? = null
        // Kept nullable so a missing flag is detected; an absent keepGuestParty throws rather than
        // defaulting to false.
        var keepGuestParty: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> bunchGameToken = bunchGameTokenAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bunchGameToken", "bunchGameToken", reader)
                1 -> keepGuestParty = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("keepGuestParty", "keepGuestParty", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"keepGuestParty":true} passes the loop but throws missingProperty for
        // bunchGameToken here.
        return AssociateGuestAccountRequest(
                bunchGameToken = bunchGameToken ?: throw Util.missingProperty("bunchGameToken", "bunchGameToken", reader),
                keepGuestParty = keepGuestParty ?: throw Util.missingProperty("keepGuestParty", "keepGuestParty", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AssociateGuestAccountRequest?) {
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("bunchGameToken")
        bunchGameTokenAdapter.toJson(writer, value_!!.bunchGameToken)
        writer.name("keepGuestParty")
        // value_ is already smart-cast to non-null after the !! above.
        booleanAdapter.toJson(writer, value_.keepGuestParty)
        writer.endObject()
    }
}
