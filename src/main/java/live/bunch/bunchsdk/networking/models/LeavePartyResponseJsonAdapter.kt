/*
 * Converts LeavePartyResponse to and from a JSON object with one "result" key, handing the value
 * to the adapter Moshi supplies for LeavePartyResponse.Result. Reading skips unknown keys and
 * throws on an explicit null. When the key never appears, the object is built through the Kotlin
 * default-arguments constructor, which is looked up by reflection and cached for later reads.
 * Writing always emits the result key.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeavePartyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LeavePartyResponse>() {
    /**
     * Filled on the first parse that lacks "result". It is volatile so that a constructor stored
     * by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<LeavePartyResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val resultAdapter: JsonAdapter<LeavePartyResponse.Result> =
        moshi.adapter(LeavePartyResponse.Result::class.java, emptySet(), "result")

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("LeavePartyResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): LeavePartyResponse {
        reader.beginObject()
        var result: LeavePartyResponse.Result? = null
        // Bit 0 is cleared once "result" has been read; otherwise the default value is used.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result = resultAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("result", "result", reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with only bit 0 cleared equals -2, so this branch means result was read and the
        // ordinary constructor can be used.
        if (mask0 == -2) {
            return LeavePartyResponse(
                result = result as LeavePartyResponse.Result
            )
        }
        val localConstructor: Constructor<LeavePartyResponse> = this.constructorRef
            ?: LeavePartyResponse::class.java.getDeclaredConstructor(
                LeavePartyResponse.Result::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Here result is null and mask0 is still -1, so the mask tells the constructor to apply
        // the default for result. The final null fills the marker slot.
        return localConstructor.newInstance(result, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: LeavePartyResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
