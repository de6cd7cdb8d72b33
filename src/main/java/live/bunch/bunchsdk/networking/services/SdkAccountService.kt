/*
 * Declares the callback-based guest account operations. Each operation reports a response whose
 * sealed Result carries an integer code: 0 means success, positive codes are specific failures, -1
 * is Unknown and -2 wraps the thrown error.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.DisplayName

interface SdkAccountService {
    fun createGuestAccount(displayName: DisplayName, onComplete: (CreateGuestAccountResponse) -> Unit)

    fun associateGuestAccount(
        guestToken: BunchGameToken,
        keepGuestParty: Boolean,
        onComplete: (AssociateGuestAccountResponse) -> Unit
    )

    /**
     * gameToken and accountId default to null, so a response built for a failed Result can leave
     * them out.
     */
    data class CreateGuestAccountResponse(
        val result: Result,
        val gameToken: BunchGameToken? = null,
        val accountId: AccountId? = null
    ) {
        sealed class Result(val value: Int) {
            object Ok : Result(0)
            object GameNotFound : Result(1)

            object Unknown : Result(-1)

            /**
             * Error keeps the original Throwable, so the cause is still available once the code -2
             * has been reported.
             */
            data class Error(val error: Throwable) : Result(-2)
        }
    }

    data class AssociateGuestAccountResponse(val result: Result) {
        sealed class Result(val value: Int) {
            object Ok : Result(0)
            object NotFound : Result(1)
            object InvalidToken : Result(2)
            object Unknown : Result(-1)
            data class Error(val error: Throwable) : Result(-2)
        }
    }
}
