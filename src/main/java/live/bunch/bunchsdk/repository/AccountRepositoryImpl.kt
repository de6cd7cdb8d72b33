/*
 * Translates SdkAccountService callbacks into AccountRepository results and keeps SessionManager
 * in step with them. Each method makes one service call. Inside its callback, it first updates the
 * session, then maps the response's result to null or an AccountRepository.Error and passes that
 * to onComplete. Callers therefore see the session already updated when their callback runs.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.networking.services.SdkAccountService
import live.bunch.bunchsdk.networking.services.SdkAccountService.AssociateGuestAccountResponse
import live.bunch.bunchsdk.networking.services.SdkAccountService.CreateGuestAccountResponse

internal class AccountRepositoryImpl(
    private val accountService: SdkAccountService,
    private val sessionManager: SessionManager
) : AccountRepository {

    override fun createGuestAccount(
        displayName: String,
        onComplete: (Exception?) -> Unit
    ) {
        // The name is trimmed before sending, so "  Team " goes out as "Team".
        accountService.createGuestAccount(
            DisplayName(displayName.trim())
        ) {
            val error = when (it.result) {
                CreateGuestAccountResponse.Result.Ok -> {
                    // An Ok result still counts as a failure unless both the account id and the
                    // token are present, and only then is the guest session stored.
                    if (it.accountId != null && it.gameToken != null) {
                        sessionManager.authenticateGuestUser(it.accountId, it.gameToken)
                        null
                    } else {
                        AccountRepository.Error.UnhandledException(Throwable("null game token or account Id"))
                    }
                }
                is CreateGuestAccountResponse.Result.Error ->
                    AccountRepository.Error.UnhandledException(it.result.error)

                CreateGuestAccountResponse.Result.GameNotFound ->
                    AccountRepository.Error.GameNotFoundException

                CreateGuestAccountResponse.Result.Unknown ->
                    AccountRepository.Error.UnhandledResultException
            }
            onComplete(error)
        }
    }

    /**
     * upgrade a guest token
     * @param guestBunchGameToken the guest account that can be upgraded to a full bunch account
     * @param guestAccountId the guest account's id
     */
    override fun upgradeGuestAccountToBunch(
        fullBunchAcountBunchGameToken: BunchGameToken,
        guestBunchGameToken: BunchGameToken,
        guestAccountId: AccountId,
        keepGuestParty: Boolean,
        onComplete: (Exception?) -> Unit
    ) {
        accountService.associateGuestAccount(
            guestBunchGameToken,
            keepGuestParty
        ) {
            // When association fails for any reason, the session is set back to the guest
            // credentials passed in, so the user stays signed in as that guest.
            if (it.result != AssociateGuestAccountResponse.Result.Ok) {
                sessionManager.authenticateGuestUser(guestAccountId, guestBunchGameToken)
            }

            // The when is an exhaustive expression over the result type, so any new result case
            // has to be mapped here before this compiles.
            val error = when (it.result) {
                AssociateGuestAccountResponse.Result.Ok ->
                    null
                is AssociateGuestAccountResponse.Result.Error ->
                    AccountRepository.Error.UnhandledException(it.result.error)

                AssociateGuestAccountResponse.Result.InvalidToken ->
                    AccountRepository.Error.InvalidTokenException

                AssociateGuestAccountResponse.Result.NotFound ->
                    AccountRepository.Error.NotFoundException

                AssociateGuestAccountResponse.Result.Unknown ->
                    AccountRepository.Error.UnhandledResultException
            }
            onComplete(error)
        }
    }
}
