/*
 * Builds the OkHttp requests for party, profile, account, session and short-link endpoints, and
 * maps public SDK settings and enums to their networking-model counterparts. Each builder takes a
 * URL from an API UrlBuilder and serializes a request model to JSON with a Moshi adapter built on
 * MoshiProvider.provide(). It then attaches headers through withAuth. withAuth always adds the
 * API-key header and adds a bearer header only for a non-null token, so guest-account creation and
 * the unauthenticated session calls send only the key. The short-link request is the only one
 * built without withAuth.
 */
package live.bunch.bunchsdk.networking.models

import java.net.URL

import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.CameraType
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.networking.MoshiProvider
import live.bunch.bunchsdk.networking.apis.FirebaseDynamicLinkApiImpl
import live.bunch.bunchsdk.networking.apis.MediaType
import live.bunch.bunchsdk.networking.apis.SdkAccountApiImpl
import live.bunch.bunchsdk.networking.apis.SdkPartyApiImpl
import live.bunch.bunchsdk.networking.apis.SdkProfileApiImpl
import live.bunch.bunchsdk.networking.apis.SdkSessionApiImpl

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uses addHeader, which appends rather than replaces, so calling it twice on one builder sends
 * each header twice. The key header joins game key and API key with a colon: game key "g1" and API
 * key "k9" give "g1:k9".
 */
internal fun Request.Builder.withAuth(
  authToken: BunchGameToken?,
  gameKey: GameKey,
  apiKey: String
): Request.Builder {
  // With a null token no Authorization header is written, but the key header below is still added.
  authToken?.let {
    addHeader("Authorization", "Bearer ${it.value}")
  }
  return addHeader(
    "X-BUNCH-APIKEY",
    "${gameKey.value}:$apiKey"
  )
}

internal fun restorePartyRequest(
  baseUrl: URL,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request {
    // The body is a RestorePartyRequest built with no arguments, so only the headers carry
    // caller-specific values.
    return Request.Builder()
      .url(SdkPartyApiImpl.UrlBuilder(baseUrl).restoreParty().build())
      .post(
        RestorePartyRequestJsonAdapter(MoshiProvider.provide())
          .toJson(RestorePartyRequest())
          .toRequestBody(MediaType.JSON)
      )
      .withAuth(authToken, gameKey, apiKey)
      .build()
}

internal fun getFirebaseDeeplinkRequest(
  link: String,
  buildType: BuildType
): Request {
  // The same package name from buildType fills both the Android and the iOS info. No Bunch auth or
  // key headers are attached to this request.
  return Request.Builder()
    .url(FirebaseDynamicLinkApiImpl.getFirebaseShortLinksUrl(buildType))
    .post(
      GetFirebaseLinkRequestJsonAdapter(MoshiProvider.provide())
        .toJson(
          GetFirebaseLinkRequest(
            DynamicLinkInfo(
              buildType.deeplinkConfig.firebaseDynamicLinkBase,
              link,
              AndroidInfo(buildType.bunchPackages.packageName),
              IOSInfo(buildType.bunchPackages.packageName)
            )
          )
        )
        .toRequestBody(MediaType.JSON)
    )
    .build()
}

internal fun getPartyDetailsRequest(
  baseUrl: URL,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request {
  // The body is an argument-less GetPartyDetailsRequest, so the party is not named in the request
  // itself.
  return Request.Builder()
    .url(SdkPartyApiImpl.UrlBuilder(baseUrl).getPartyDetails().build())
    .post(
      GetPartyDetailsRequestJsonAdapter(MoshiProvider.provide())
        .toJson(GetPartyDetailsRequest())
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

internal fun leavePartyRequest(
  baseUrl: URL,
  partyId: String,
  explicitLeave: Boolean,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request {
  // partyId is wrapped in PartyId, and explicitLeave is passed through unchanged into the JSON
  // body.
  return Request.Builder()
    .url(SdkPartyApiImpl.UrlBuilder(baseUrl).leaveParty().build())
    .post(
      LeavePartyRequestJsonAdapter(MoshiProvider.provide())
        .toJson(
          LeavePartyRequest(
            PartyId(partyId),
            explicitLeave
          )
        )
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

internal fun linkGameSessionRequest(
  baseUrl: URL,
  gameSessionId: String,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request {
  // The raw session id string is wrapped in GameSessionId before serialization.
  return Request.Builder()
    .url(SdkPartyApiImpl.UrlBuilder(baseUrl).linkGameSession().build())
    .post(
      LinkGameSessionRequestJsonAdapter(MoshiProvider.provide())
        .toJson(LinkGameSessionRequest(GameSessionId(gameSessionId)))
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

internal fun unlinkGameSessionRequest(
  baseUrl: URL,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request {
  // As with restore and details, the body is an empty request model, so only the headers identify
  // the caller.
  return Request.Builder()
    .url(SdkPartyApiImpl.UrlBuilder(baseUrl).unlinkGameSession().build())
    .post(
      UnlinkGameSessionRequestJsonAdapter(MoshiProvider.provide())
        .toJson(UnlinkGameSessionRequest())
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

/**
 * mediaSettings is already the networking-model type. A public PartyMediaSettings can be converted
 * with fromModel further down this file.
 */
internal fun updateMyPartyMediaSettingsRequest(
  baseUrl: URL,
  authToken: BunchGameToken,
  mediaSettings: live.bunch.bunchsdk.networking.models.PartyMediaSettings,
  apiKey: String,
  gameKey: GameKey
): Request {
  return Request.Builder()
    .url(SdkPartyApiImpl.UrlBuilder(baseUrl).updatePartyMediaSettings().build())
    .post(
      UpdateMyPartyMediaSettingsRequestJsonAdapter(MoshiProvider.provide())
        .toJson(UpdateMyPartyMediaSettingsRequest(mediaSettings))
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

/**
 * partyMode is the networking-model enum, which PartyMode.fromModel at the end of this file
 * produces from the public one.
 */
internal fun joinReservedPartyBySessionIdRequest(
  baseUrl: URL,
  gameSessionId: String,
  partyMode: live.bunch.bunchsdk.networking.models.PartyMode,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request {
  return Request.Builder()
    .url(SdkPartyApiImpl.UrlBuilder(baseUrl).joinReservedPartyBySessionId().build())
    .post(
      JoinReservedPartyBySessionIdRequestJsonAdapter(MoshiProvider.provide())
        .toJson(JoinReservedPartyBySessionIdRequest(GameSessionId(gameSessionId), partyMode))
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

internal fun getUserProfilesRequest(
  baseUrl: URL,
  accountIds: List<String>,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request{

  // Each id is wrapped in AccountId in list order. An empty list serializes as an empty array
  // rather than being rejected here.
  return Request.Builder()
    .url(SdkProfileApiImpl.UrlBuilder(baseUrl).userProfiles().build())
    .post(
      GetUserProfilesRequestJsonAdapter(MoshiProvider.provide())
        .toJson(GetUserProfilesRequest(accountIds.map { AccountId(it) }))
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

internal fun createGuestAccountRequest(
  baseUrl: URL,
  displayName: String,
  apiKey: String,
  gameKey: GameKey
): Request{

  // No bearer token is sent. The game key goes out twice: in the key header and, rebuilt as the
  // networking-model GameKey, in the body.
  return Request.Builder()
    .url(SdkAccountApiImpl.UrlBuilder(baseUrl).createGuestAccount().build())
    .post(
      CreateGuestAccountRequestJsonAdapter(MoshiProvider.provide())
        .toJson(
          CreateGuestAccountRequest(
            DisplayName(displayName),
            live.bunch.bunchsdk.networking.models.GameKey(gameKey.value)
          )
        )
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(null, gameKey, apiKey)
    .build()
}

internal fun associateGuestAccountRequest(
  baseUrl: URL,
  guestToken: live.bunch.bunchsdk.networking.models.BunchGameToken,
  keepGuestParty: Boolean,
  authToken: BunchGameToken,
  apiKey: String,
  gameKey: GameKey
): Request{

  // Two tokens are involved: guestToken is serialized into the body, while authToken goes into the
  // Authorization header.
  return Request.Builder()
    .url(SdkAccountApiImpl.UrlBuilder(baseUrl).associateGuestAccount().build())
    .post(
      AssociateGuestAccountRequestJsonAdapter(MoshiProvider.provide())
        .toJson(
          AssociateGuestAccountRequest(
            guestToken,
            keepGuestParty
          )
        )
        .toRequestBody(MediaType.JSON)
    )
    .withAuth(authToken, gameKey, apiKey)
    .build()
}

/**
 * Copies each field one-to-one. Only cameraType needs a conversion, done by the private mapper
 * below.
 */
internal fun PartyMediaSettings.fromModel(): live.bunch.bunchsdk.networking.models.PartyMediaSettings {
    return live.bunch.bunchsdk.networking.models.PartyMediaSettings(
      micDisabled = this.micDisabled,
      cameraDisabled = this.cameraDisabled,
      cameraType = this.cameraType.fromModel(),
      muteOthers = this.muteOthers
    )
}

private fun CameraType.fromModel(): live.bunch.bunchsdk.networking.models.CameraType {
  // The when has no else branch, so any new CameraType value must be mapped here before the code
  // compiles.
  return when(this) {
    CameraType.CAMERA_TYPE_UNSPECIFIED -> live.bunch.bunchsdk.networking.models.CameraType.CAMERA_TYPE_UNSPECIFIED
    CameraType.CAMERA_TYPE_FRONT -> live.bunch.bunchsdk.networking.models.CameraType.CAMERA_TYPE_FRONT
    CameraType.CAMERA_TYPE_REAR -> live.bunch.bunchsdk.networking.models.CameraType.CAMERA_TYPE_REAR
  }
}

internal fun openSessionStreamRequest(
    baseUrl: URL,
    gameKey: GameKey,
    apiKey: String
): Request {
    // Calling withAuth before url is fine because Request.Builder only collects values until
    // build(). This GET sends the key header with no bearer token.
    return Request.Builder()
        .withAuth(null, gameKey, apiKey)
        .url(SdkSessionApiImpl.UrlBuilder(baseUrl).build())
        .get()
        .build()
}

internal fun openAuthenticatedSessionStreamRequest(
  baseUrl: URL,
  gameKey: GameKey,
  apiKey: String,
  authToken: BunchGameToken
): Request {
  // Uses the same session URL as the unauthenticated stream; the only difference is the
  // Authorization header.
  return Request.Builder()
    .withAuth(authToken, gameKey, apiKey)
    .url(SdkSessionApiImpl.UrlBuilder(baseUrl).build())
    .get()
    .build()
}


internal fun streamSessionUpdatesRequest(
  baseUrl: URL,
  gameKey: GameKey,
  apiKey: String,
  streamSessionUpdatesRequest: StreamSessionUpdatesRequest,
): Request {
  // The caller supplies the already-built StreamSessionUpdatesRequest, and it is POSTed to the
  // same session URL used for the GET streams, with no bearer token.
  return Request.Builder()
      .withAuth(null, gameKey, apiKey)
      .url(SdkSessionApiImpl.UrlBuilder(baseUrl).build())
      .post(
          StreamSessionUpdatesRequestJsonAdapter(MoshiProvider.provide())
              .toJson(streamSessionUpdatesRequest)
              .toRequestBody(MediaType.JSON)
      )
      .build()
}

internal fun streamAuthedSessionUpdatesRequest(
    baseUrl: URL,
    authToken: BunchGameToken,
    gameKey: GameKey,
    apiKey: String,
    streamSessionUpdatesRequest: StreamSessionUpdatesRequest,
): Request {
  // Identical to streamSessionUpdatesRequest except that the bearer token is attached.
  return Request.Builder()
      .withAuth(authToken, gameKey, apiKey)
      .url(SdkSessionApiImpl.UrlBuilder(baseUrl).build())
      .post(
          StreamSessionUpdatesRequestJsonAdapter(MoshiProvider.provide())
              .toJson(streamSessionUpdatesRequest)
              .toRequestBody(MediaType.JSON)
      )
      .build()
}

internal fun PartyMode.fromModel(): live.bunch.bunchsdk.networking.models.PartyMode {
  // The names do not match one-to-one: VOICE_AND_VIDEO maps to PARTY_MODE_VIDEO. Because there is
  // no else branch, a new public mode fails to compile until it is mapped here.
  return when (this) {
    PartyMode.VOICE_ONLY -> live.bunch.bunchsdk.networking.models.PartyMode.PARTY_MODE_VOICE_ONLY
    PartyMode.VOICE_AND_VIDEO -> live.bunch.bunchsdk.networking.models.PartyMode.PARTY_MODE_VIDEO
  }
}
