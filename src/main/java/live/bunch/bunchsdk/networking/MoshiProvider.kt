/*
 * Builds a Moshi instance whose adapters decode a fixed set of response result and party enums
 * from JSON strings. Any string the enum doesn't know maps to a chosen fallback constant, so the
 * whole response still parses. Each EnumJsonAdapter matches the JSON string against the enum
 * constant names, or their @Json names, and returns the match. Only when nothing matches does
 * withUnknownFallback step in.
 */
package live.bunch.bunchsdk.networking

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import live.bunch.bunchsdk.networking.models.AssociateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.CreateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.GetPartyDetailsResponse
import live.bunch.bunchsdk.networking.models.JoinReservedPartyBySessionIdResponse
import live.bunch.bunchsdk.networking.models.LinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.PartyMode
import live.bunch.bunchsdk.networking.models.PartyStatus
import live.bunch.bunchsdk.networking.models.PartyType
import live.bunch.bunchsdk.networking.models.RestorePartyResponse
import live.bunch.bunchsdk.networking.models.UnlinkGameSessionResponse
import live.bunch.bunchsdk.networking.models.UpdateMyPartyMediaSettingsResponse

/**
 * Stateless holder; it keeps no Moshi instance of its own.
 */
object MoshiProvider {
    /**
     * Creates a new builder and a new Moshi on every call, so a caller that wants one shared
     * instance must keep the result itself.
     */
    fun provide(): Moshi {
        // Registering an adapter for each exact enum class puts it ahead of Moshi's built-in enum
        // handling, which throws JsonDataException on an unknown name. For example, a
        // RestorePartyResponse result string this build doesn't know decodes to RESULT_UNKNOWN,
        // and PartyStatus falls back to PARTY_STATUS_UNSPECIFIED. The guest account results fall
        // back to RESULT_UNSPECIFIED instead, so callers must check the right constant for each
        // type.
        return Moshi.Builder()
            .add(
                RestorePartyResponse.Result::class.java, EnumJsonAdapter.create(RestorePartyResponse.Result::class.java)
                    .withUnknownFallback(RestorePartyResponse.Result.RESULT_UNKNOWN)
            )
            .add(
                GetPartyDetailsResponse.Result::class.java, EnumJsonAdapter.create(GetPartyDetailsResponse.Result::class.java)
                    .withUnknownFallback(GetPartyDetailsResponse.Result.RESULT_UNKNOWN)
            )
            .add(
                LinkGameSessionResponse.Result::class.java, EnumJsonAdapter.create(LinkGameSessionResponse.Result::class.java)
                    .withUnknownFallback(LinkGameSessionResponse.Result.RESULT_UNKNOWN)
            )
            .add(
                UnlinkGameSessionResponse.Result::class.java, EnumJsonAdapter.create(UnlinkGameSessionResponse.Result::class.java)
                    .withUnknownFallback(UnlinkGameSessionResponse.Result.RESULT_UNKNOWN)
            )
            .add(
                UpdateMyPartyMediaSettingsResponse.Result::class.java, EnumJsonAdapter.create(UpdateMyPartyMediaSettingsResponse.Result::class.java)
                    .withUnknownFallback(UpdateMyPartyMediaSettingsResponse.Result.RESULT_UNKNOWN)
            )
            .add(
                PartyStatus::class.java, EnumJsonAdapter.create(PartyStatus::class.java)
                    .withUnknownFallback(PartyStatus.PARTY_STATUS_UNSPECIFIED)
            )
            .add(
                PartyType::class.java, EnumJsonAdapter.create(PartyType::class.java)
                    .withUnknownFallback(PartyType.PARTY_TYPE_UNSPECIFIED)
            )
            .add(
                PartyType::class.java, EnumJsonAdapter.create(PartyType::class.java)
                    .withUnknownFallback(PartyType.PARTY_TYPE_UNSPECIFIED)
            )
            .add(
                PartyMode::class.java, EnumJsonAdapter.create(PartyMode::class.java)
                    .withUnknownFallback(PartyMode.PARTY_MODE_UNSPECIFIED)
            )
            .add(
                CreateGuestAccountResponse.Result::class.java, EnumJsonAdapter.create(CreateGuestAccountResponse.Result::class.java)
                    .withUnknownFallback(CreateGuestAccountResponse.Result.RESULT_UNSPECIFIED)
            )
            .add(
                AssociateGuestAccountResponse.Result::class.java, EnumJsonAdapter.create(AssociateGuestAccountResponse.Result::class.java)
                    .withUnknownFallback(AssociateGuestAccountResponse.Result.RESULT_UNSPECIFIED)
            )
            .add(
                JoinReservedPartyBySessionIdResponse.Result::class.java, EnumJsonAdapter.create(JoinReservedPartyBySessionIdResponse.Result::class.java)
                    .withUnknownFallback(JoinReservedPartyBySessionIdResponse.Result.RESULT_UNKNOWN)
            )
            .build()
    }
}
