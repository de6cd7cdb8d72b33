/*
 * Implements the guest account service by handing each call to the OpHandler as three lambdas. The
 * first starts the SdkAccountApi request and passes the handler's argument through as the
 * request's last parameter. The second is shouldRetryRequest, applied to any error. The third logs
 * the outcome and always calls onComplete exactly once. On success the outcome is mapped with
 * toModel, and on failure the error is turned into a response with a matching Result.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.networking.apis.SdkAccountApi
import live.bunch.bunchsdk.networking.models.toAssociateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.toCreateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.toModel
import live.bunch.bunchsdk.networking.services.SdkAccountService.AssociateGuestAccountResponse
import live.bunch.bunchsdk.networking.services.SdkAccountService.CreateGuestAccountResponse
import live.bunch.bunchsdk.tools.OpHandler
import live.bunch.bunchsdk.tools.queueOp

internal class SdkAccountServiceImpl(
    private val sdkAccountApi: SdkAccountApi,
    private val opHandler: OpHandler,
    private val logger: Logger
) : SdkAccountService {
    override fun createGuestAccount(displayName: DisplayName, onComplete: (CreateGuestAccountResponse) -> Unit) {
        opHandler.queueOp(
            {
                sdkAccountApi.createGuestAccount(displayName.value, it)
            },
            {
                shouldRetryRequest(it)
            },
            {
                logger.log("response: $it")
                // getOrElse makes failures reach onComplete as ordinary response values rather
                // than as exceptions, so callers only ever inspect the Result.
                onComplete.invoke(it.map { it.toModel() }.getOrElse { e ->
                    e.toCreateGuestAccountResponse()
                })
            }
        )
    }

    override fun associateGuestAccount(
        guestToken: BunchGameToken,
        keepGuestParty: Boolean,
        onComplete: (AssociateGuestAccountResponse) -> Unit
    ) {
        opHandler.queueOp(
            {
                sdkAccountApi.associateGuestAccount(
                    live.bunch.bunchsdk.networking.models.BunchGameToken(guestToken.value),
                    keepGuestParty,
                    it
                )
            },
            {
                shouldRetryRequest(it)
            },
            {
                logger.log("response: $it")
                onComplete.invoke(it.map { it.toModel() }.getOrElse { e ->
                    e.toAssociateGuestAccountResponse()
                })
            }
        )
    }
}
