/*
 * Fetches user profiles by queueing the API request on an OpHandler. When the request finishes,
 * the response is logged, converted into a GetUserProfilesResponse and handed to the caller's
 * callback.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.networking.apis.SdkProfileApi
import live.bunch.bunchsdk.networking.models.toGetUserProfilesResponse
import live.bunch.bunchsdk.networking.models.toModel
import live.bunch.bunchsdk.networking.services.SdkProfileService.GetUserProfilesResponse
import live.bunch.bunchsdk.tools.OpHandler
import live.bunch.bunchsdk.tools.queueOp

internal class SdkProfileServiceImpl(
    private val sdkProfileApi: SdkProfileApi,
    private val opHandler: OpHandler,
    private val logger: Logger
) : SdkProfileService {

    override fun getUserProfiles(
        accountIds: List<AccountId>,
        onComplete: (GetUserProfilesResponse) -> Unit
    ) {
        // The API call gets the op's completion callback as `it`. A success is converted with
        // toModel. A failure is turned into a response by toGetUserProfilesResponse. getOrThrow
        // throws only if one of those conversions throws, and in that case onComplete is never
        // called.
        opHandler.queueOp(
            work = { sdkProfileApi.getUserProfiles(accountIds, it) },
            shouldRetryError = ::shouldRetryRequest,
            onCompleted = { response ->
                logger.log("response: $response")

                onComplete(
                    response.map { it.toModel() }
                        .recoverCatching { it.toGetUserProfilesResponse() }
                        .getOrThrow()
                )
            }
        )
    }
}
