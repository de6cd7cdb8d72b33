/*
 * Pairs a BunchGameToken with the boolean keepGuestParty; both are non-nullable.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssociateGuestAccountRequest(
        val bunchGameToken: BunchGameToken,
        val keepGuestParty: Boolean
)
