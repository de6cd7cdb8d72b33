/*
 * Declares the account operations: creating a guest account, and associating a guest with a full
 * account. Both report completion through a callback that takes an Exception or null. The sealed
 * Error tree gives callers fixed singleton outcomes to match on, while UnhandledException carries
 * any other failure as its cause.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken

internal interface AccountRepository {
    fun createGuestAccount(displayName: String, onComplete: (Exception?) -> Unit)
    fun upgradeGuestAccountToBunch(
        fullBunchAcountBunchGameToken: BunchGameToken,
        guestBunchGameToken: BunchGameToken,
        guestAccountId: AccountId,
        keepGuestParty: Boolean,
        onComplete: (Exception?) -> Unit
    )

    sealed class Error(
        message: String = "",
        cause: Throwable? = null
    ) : Exception(message, cause) {
        object GameNotFoundException :
            Error("This game does not exist")

        object NotFoundException :
            Error("The user does not exist.")

        object InvalidTokenException :
            Error("The token is invalid.")

        object UnhandledResultException :
            Error("The service responded with an unknown result")

        object NotAuthenticatedException :
            Error("Have you set an RtcAuthToken yet?")

        class UnhandledException(cause: Throwable) : Error(cause = cause)
    }
}
