/*
 * Converts StreamSessionUpdatesRequest to and from JSON with Moshi, handing each of the four
 * fields to an adapter taken from the Moshi instance when this adapter is built. fromJson matches
 * incoming names against options, keeps the values in locals, and records in mask0 whether
 * requestId was seen. toJson writes all four names in a fixed order. When requestId is absent, the
 * object is built through Kotlin's default-argument constructor, which is looked up by reflection
 * and cached in constructorRef, so the class's own default supplies a random UUID.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter class for auto-generated json [StreamSessionUpdatesRequest]
 */
class StreamSessionUpdatesRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StreamSessionUpdatesRequest>() {

    /**
     * selectName returns a name's position in this list, so the order here must match the when
     * branches 0 to 3 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "partyReservationUpdatesStartRequest", "partyReservationUpdatesStopRequest",
        "upgradeAuthenticationRequest", "requestId"
    )

    private val nullablePartyReservationUpdatesStartRequestAdapter: JsonAdapter<PartyReservationUpdatesStartRequest?> =
        moshi.adapter(PartyReservationUpdatesStartRequest::class.java, emptySet(), "partyReservationUpdatesStartRequest")

    private val nullablePartyReservationUpdatesStopRequestAdapter: JsonAdapter<PartyReservationUpdatesStopRequest?> =
        moshi.adapter(PartyReservationUpdatesStopRequest::class.java, emptySet(), "partyReservationUpdatesStopRequest")

    private val nullableUpgradeAuthenticationRequestAdapter: JsonAdapter<UpgradeAuthenticationRequest?> =
        moshi.adapter(UpgradeAuthenticationRequest::class.java, emptySet(), "upgradeAuthenticationRequest")

    /**
     * Unlike the other three adapters, this one's result is treated as required: fromJson rejects
     * a JSON null for requestId.
     */
    private val requestIdAdapter: JsonAdapter<RequestId> =
        moshi.adapter(RequestId::class.java, emptySet(), "requestId")

    override fun toString(): String {
        return "GeneratedJsonAdapter(StreamSessionUpdatesRequest)"
    }

    @Volatile
    private var constructorRef: Constructor<StreamSessionUpdatesRequest>? = null

    override fun fromJson(reader: JsonReader): StreamSessionUpdatesRequest {
        var partyReservationUpdatesStartRequest: PartyReservationUpdatesStartRequest? = null
        var partyReservationUpdatesStopRequest: PartyReservationUpdatesStopRequest? = null
        var upgradeAuthenticationRequest: UpgradeAuthenticationRequest? = null
        var requestId: RequestId? = null
        // A set bit 3 means requestId should take its default; all bits start set (-1), and
        // reading requestId clears bit 3, giving -1 and not 8 = -9.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names are skipped along with their values, and a repeated name overwrites
            // the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> partyReservationUpdatesStartRequest = nullablePartyReservationUpdatesStartRequestAdapter.fromJson(reader)
                1 -> partyReservationUpdatesStopRequest = nullablePartyReservationUpdatesStopRequestAdapter.fromJson(reader)
                2 -> upgradeAuthenticationRequest = nullableUpgradeAuthenticationRequestAdapter.fromJson(reader)
                3 -> {
                    requestId = requestIdAdapter.fromJson(reader)
                    // An explicit JSON null for requestId fails here instead of falling back to
                    // the default.
                    if (requestId == null) {
                        throw Util.unexpectedNull("requestId", "requestId", reader)
                    }
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // A mask of -9 means requestId was read, so the primary constructor can be called directly
        // and requestId!! cannot fail.
        return if (mask0 == -9) {
            StreamSessionUpdatesRequest(
                partyReservationUpdatesStartRequest, partyReservationUpdatesStopRequest, upgradeAuthenticationRequest,
                requestId!!
            )
        } else {
            // The parameter types are the four fields, then the Int mask and the marker that
            // Kotlin's default-argument constructor takes.
            val localConstructor = this.constructorRef ?: StreamSessionUpdatesRequest::class.java.getDeclaredConstructor(
                PartyReservationUpdatesStartRequest::class.java,
                PartyReservationUpdatesStopRequest::class.java,
                UpgradeAuthenticationRequest::class.java,
                RequestId::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Passes requestId as null with bit 3 set, so the constructor evaluates
            // RequestId(UUID.randomUUID().toString()); the trailing null fills the marker slot.
            localConstructor.newInstance(
                partyReservationUpdatesStartRequest,
                partyReservationUpdatesStopRequest,
                upgradeAuthenticationRequest,
                requestId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StreamSessionUpdatesRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name is written even when its nullable field is null, leaving that null to the
        // field's adapter and the writer.
        writer.beginObject()
        writer.name("partyReservationUpdatesStartRequest")
        nullablePartyReservationUpdatesStartRequestAdapter.toJson(writer, value_.partyReservationUpdatesStartRequest)
        writer.name("partyReservationUpdatesStopRequest")
        nullablePartyReservationUpdatesStopRequestAdapter.toJson(writer, value_.partyReservationUpdatesStopRequest)
        writer.name("upgradeAuthenticationRequest")
        nullableUpgradeAuthenticationRequestAdapter.toJson(writer, value_.upgradeAuthenticationRequest)
        writer.name("requestId")
        requestIdAdapter.toJson(writer, value_.requestId)
        writer.endObject()
    }
}
