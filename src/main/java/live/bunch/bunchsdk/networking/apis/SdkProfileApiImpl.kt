/*
 * Fetches user profiles for a list of account ids over HTTP. getUserProfiles hands checkForAuth a
 * way to read the session's game token, plus two lambdas: one turns an error into a failed Result,
 * the other receives the token, builds the request with getUserProfilesRequest and sends it
 * through the inherited request helper. The generated Moshi adapter parses the body. UrlBuilder
 * assembles the endpoint path under the base URL.
 */
package live.bunch.bunchsdk.networking.apis

import com.squareup.moshi.Moshi
import java.net.URL
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.networking.models.GetUserProfilesResponse
import live.bunch.bunchsdk.networking.models.GetUserProfilesResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.getUserProfilesRequest
import live.bunch.bunchsdk.repository.SessionManager
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

class SdkProfileApiImpl(
    okHttpClient: OkHttpClient,
    private val moshi: Moshi,
    private val sessionManager: SessionManager,
    private val baseUrl: URL,
    private val apiKey: String,
    private val gameKey: GameKey,
    logger: Logger
) : BaseApiImpl(okHttpClient, logger), SdkProfileApi {
    override fun getUserProfiles(
        accountIds: List<AccountId>,
        onComplete: (Result<GetUserProfilesResponse>) -> Unit
    ) {
        checkForAuth(
            sessionManager::bunchGameToken,
            { onComplete(Result.failure(it)) },
            { authToken: BunchGameToken ->
                val request = getUserProfilesRequest(baseUrl, accountIds.map { it.value }, authToken, apiKey, gameKey)
                request(request, GetUserProfilesResponseJsonAdapter(moshi)::fromJson, onComplete)
            }
        )
    }

    /**
     * Construction appends userProfile and v1 once, so base path /api becomes
     * /api/userProfile/v1/getUserProfiles after one userProfiles() call; each further call appends
     * the segment again.
     */
    data class UrlBuilder(val baseUrl: URL) {
        private val builder: HttpUrl.Builder =
            baseUrl.toString().toHttpUrl().newBuilder()
                .addPathSegment("userProfile")
                .addPathSegment("v1")

        fun userProfiles(): UrlBuilder = apply {
            builder.addPathSegment("getUserProfiles")
        }

        fun build(): URL {
            return builder.build().toUrl()
        }
    }
}
