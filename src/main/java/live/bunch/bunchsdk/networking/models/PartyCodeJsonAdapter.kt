/*
 * Reads and writes PartyCode as a JSON object with one required string under "code", using Moshi's
 * String adapter for the value. An explicit null or a missing key throws while reading, and
 * unknown keys are skipped. toJson rejects a null PartyCode instead of writing JSON null.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * { "code": "ABCDEF" }
 * ```
 */
class PartyCodeJsonAdapter(moshi: Moshi) : JsonAdapter<PartyCode>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "code")

    override fun toString(): String {
        return buildString(31) {
            append("GeneratedJsonAdapter(").append("PartyCode").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): PartyCode {
        reader.beginObject()
        var stringValue: String? = null
        while (reader.hasNext()) {
            // Unknown names make selectName return -1, which is handled by skipping the name and
            // its value.
            when (reader.selectName(options)) {
                0 -> stringValue = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For { "code": "ABCDEF" } the loop stores ABCDEF and the check passes. For {} the value
        // stays null and missingProperty is thrown.
        return PartyCode(
            code = stringValue ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PartyCode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
