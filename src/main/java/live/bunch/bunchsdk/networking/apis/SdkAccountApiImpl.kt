/*
 * Performs account calls over HTTP, building each request from the fixed base URL, API key and
 * game key. It hands the request to the inherited request method, together with a Moshi adapter's
 * fromJson for the response type. Guest creation goes straight to request. Association first goes
 * through checkForAuth with the session's game token, and any failure there reaches the caller
 * through onComplete instead of sending a request.
 */
package live.bunch.bunchsdk.networking.apis

import com.squareup.moshi.Moshi
import java.net.URL
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.networking.models.AssociateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.AssociateGuestAccountResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.BunchGameToken
import live.bunch.bunchsdk.networking.models.CreateGuestAccountResponse
import live.bunch.bunchsdk.networking.models.CreateGuestAccountResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.associateGuestAccountRequest
import live.bunch.bunchsdk.networking.models.createGuestAccountRequest
import live.bunch.bunchsdk.repository.SessionManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

internal class SdkAccountApiImpl(
	okHttpClient: OkHttpClient,
	private val moshi: Moshi,
	private val sessionManager: SessionManager,
	private val baseUrl: URL,
	private val apiKey: String,
	private val gameKey: GameKey,
	logger: Logger,
) : BaseApiImpl(okHttpClient, logger), SdkAccountApi {

	override fun createGuestAccount(
		displayName: String,
		onComplete: (Result<CreateGuestAccountResponse>) -> Unit,
	) {
		// A fresh adapter is built on every call, and its fromJson is passed by reference as the
		// response parser.
		request(
			createGuestAccountRequest(
				baseUrl,
				displayName,
				apiKey,
				gameKey,
			),
			CreateGuestAccountResponseJsonAdapter(moshi)::fromJson,
			onComplete,
		)
	}

	override fun associateGuestAccount(
		guestToken: BunchGameToken,
		keepGuestParty: Boolean,
		onComplete: (Result<AssociateGuestAccountResponse>) -> Unit,
	) {
		// The token is read from the session at call time rather than at construction. The second
		// lambda turns an auth error into a failed Result, and the third sends the request with
		// the token it receives.
		checkForAuth(
			{ sessionManager.bunchGameToken },
			{ onComplete(Result.failure(it)) },
			{ authToken ->
				request(
					associateGuestAccountRequest(
						baseUrl,
						guestToken,
						keepGuestParty,
						authToken,
						apiKey,
						gameKey,
					),
					AssociateGuestAccountResponseJsonAdapter(moshi)::fromJson,
					onComplete,
				)
			},
		)
	}

	/**
	 * Path segments accumulate on one builder, and apply returns the same instance for chaining.
	 * For example, UrlBuilder(base).createGuestAccount().build() yields
	 * base/account/v1/createGuestAccount.
	 */
	data class UrlBuilder(val baseUrl: URL) {
		/**
		 * The builder is created eagerly, so toHttpUrl throws IllegalArgumentException at
		 * construction if OkHttp cannot parse the base URL as http or https.
		 */
		private val builder =
			baseUrl.toString().toHttpUrl().newBuilder()
				.addPathSegment("account")
				.addPathSegment("v1")

		fun createGuestAccount() = apply {
			builder.addPathSegment("createGuestAccount")
		}

		fun associateGuestAccount() = apply {
			builder.addPathSegment("associateGuestAccount")
		}

		fun build(): URL = builder.build().toUrl()
	}
}
