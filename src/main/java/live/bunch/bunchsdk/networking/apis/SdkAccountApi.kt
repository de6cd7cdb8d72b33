/*
 * Declares two account operations: creating a guest account from a display name, and associating a
 * guest token with an account. Neither returns a value; each reports its outcome through a single
 * Result callback.
 */
package live.bunch.bunchsdk.networking.apis

import live.bunch.bunchsdk.networking.models.AssociateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.BunchGameToken
import live.bunch.bunchsdk.networking.models.CreateGuestAccountResponse

internal interface SdkAccountApi {

	fun createGuestAccount(
		displayName: String,
		onComplete: (Result<CreateGuestAccountResponse>) -> Unit,
	)

	fun associateGuestAccount(
		guestToken: BunchGameToken,
		keepGuestParty: Boolean,
		onComplete: (Result<AssociateGuestAccountResponse>) -> Unit,
	)
}
