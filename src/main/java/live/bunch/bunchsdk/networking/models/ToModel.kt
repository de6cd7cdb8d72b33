/*
 * Converts network response objects into the SDK's domain models, one pair of top-level functions
 * per service call. The success path is an extension `toModel()` on the response: it maps the wire
 * result enum through an exhaustive `when` and wraps raw ids, codes and tokens in domain value
 * classes. The failure path is an extension on `Throwable` that builds the same domain response
 * with `Result.Error` holding the exception. Nested data such as party details, participants, game
 * selection and media settings goes through smaller converters, some private. No function keeps
 * state, so calls can happen in any order.
 */
package live.bunch.bunchsdk.networking.models

import live.bunch.bunchsdk.models.RtcAuthToken
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.models.SessionEvent
import live.bunch.bunchsdk.networking.services.SdkAccountService
import live.bunch.bunchsdk.networking.services.SdkPartyService
import live.bunch.bunchsdk.networking.services.SdkProfileService

/**
 * Optional fields stay null when the wire value is absent; for example, no `accountId` gives a
 * null domain id rather than an error. The wire field `userPartyMediaSetting` becomes
 * `mediaSettings` here.
 */
fun RestorePartyResponse.toModel(): SdkPartyService.RestorePartyResponse =
    SdkPartyService.RestorePartyResponse(
        result = result.toModel(),
        partyDetails = partyDetails?.toModel(),
        accountId = accountId?.id?.let { live.bunch.bunchsdk.models.AccountId(it) },
        rtcAuthToken = rtcAuthToken?.toModel(),
        mediaSettings = userPartyMediaSetting?.toModel()
    )

/**
 * Copies each flag as it is; only the camera type needs an enum translation.
 */
fun PartyMediaSettings.toModel(): live.bunch.bunchsdk.models.PartyMediaSettings =
    live.bunch.bunchsdk.models.PartyMediaSettings(
        micDisabled = micDisabled,
        cameraDisabled = cameraDisabled,
        cameraType = cameraType.toModel(),
        muteOthers = muteOthers
    )

/**
 * The `when` has no `else` branch, so adding a constant to the wire enum stops compilation until a
 * branch is added. The same rule applies to every enum mapper below.
 */
private fun CameraType.toModel(): live.bunch.bunchsdk.models.CameraType =
    when (this) {
        CameraType.CAMERA_TYPE_UNSPECIFIED -> live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_UNSPECIFIED
        CameraType.CAMERA_TYPE_FRONT -> live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_FRONT
        CameraType.CAMERA_TYPE_REAR -> live.bunch.bunchsdk.models.CameraType.CAMERA_TYPE_REAR
    }

/**
 * Passes only the result, by position, so every other field takes whatever default the domain
 * constructor declares.
 */
fun Throwable.toRestorePartyResponse(): SdkPartyService.RestorePartyResponse =
    SdkPartyService.RestorePartyResponse(
        SdkPartyService.RestorePartyResponse.Result.Error(this)
    )

/**
 * Maps the three wire results one to one.
 */
fun RestorePartyResponse.Result.toModel(): SdkPartyService.RestorePartyResponse.Result =
    when (this) {
        RestorePartyResponse.Result.RESULT_OK -> SdkPartyService.RestorePartyResponse.Result.Ok
        RestorePartyResponse.Result.RESULT_NOT_FOUND -> SdkPartyService.RestorePartyResponse.Result.NotFound
        RestorePartyResponse.Result.RESULT_UNKNOWN -> SdkPartyService.RestorePartyResponse.Result.Unknown
    }

/**
 * Party details stay null when the wire response has none, whatever the result.
 */
fun GetPartyDetailsResponse.toModel(): SdkPartyService.GetPartyDetailsResponse =
    SdkPartyService.GetPartyDetailsResponse(
        result = result.toModel(),
        partyDetails = partyDetails?.toModel()
    )

fun Throwable.toGetPartyDetailsResponse(): SdkPartyService.GetPartyDetailsResponse =
    SdkPartyService.GetPartyDetailsResponse(
        SdkPartyService.GetPartyDetailsResponse.Result.Error(this)
    )

fun GetPartyDetailsResponse.Result.toModel(): SdkPartyService.GetPartyDetailsResponse.Result =
    when (this) {
        GetPartyDetailsResponse.Result.RESULT_OK -> SdkPartyService.GetPartyDetailsResponse.Result.Ok
        GetPartyDetailsResponse.Result.RESULT_NOT_FOUND -> SdkPartyService.GetPartyDetailsResponse.Result.NotFound
        GetPartyDetailsResponse.Result.RESULT_UNKNOWN -> SdkPartyService.GetPartyDetailsResponse.Result.Unknown
    }

/**
 * Reads nothing from the response, so any response that arrives maps to `Ok`. Only the `Throwable`
 * path below can produce an error result.
 */
fun LeavePartyResponse.toModel(): SdkPartyService.LeavePartyResponse =
    SdkPartyService.LeavePartyResponse(
        result = SdkPartyService.LeavePartyResponse.Result.Ok
    )

fun Throwable.toLeavePartyResponse(): SdkPartyService.LeavePartyResponse =
    SdkPartyService.LeavePartyResponse(
        result = SdkPartyService.LeavePartyResponse.Result.Error(this)
    )

fun LinkGameSessionResponse.toModel(): SdkPartyService.LinkGameSessionResponse =
    SdkPartyService.LinkGameSessionResponse(
        result = result.toModel()
    )

fun Throwable.toLinkGameSessionResponse(): SdkPartyService.LinkGameSessionResponse =
    SdkPartyService.LinkGameSessionResponse(
        result = SdkPartyService.LinkGameSessionResponse.Result.Error(this)
    )

/**
 * Maps one to one; branch order does not matter in an exhaustive `when`.
 */
fun LinkGameSessionResponse.Result.toModel(): SdkPartyService.LinkGameSessionResponse.Result =
    when (this) {
        LinkGameSessionResponse.Result.RESULT_OK -> SdkPartyService.LinkGameSessionResponse.Result.Ok
        LinkGameSessionResponse.Result.RESULT_UNKNOWN -> SdkPartyService.LinkGameSessionResponse.Result.Unknown
        LinkGameSessionResponse.Result.RESULT_NOT_FOUND -> SdkPartyService.LinkGameSessionResponse.Result.NotFound
    }

fun UnlinkGameSessionResponse.toModel(): SdkPartyService.UnlinkGameSessionResponse =
    SdkPartyService.UnlinkGameSessionResponse(
        result = result.toModel()
    )

fun Throwable.toUnlinkGameSessionResponse(): SdkPartyService.UnlinkGameSessionResponse =
    SdkPartyService.UnlinkGameSessionResponse(
        result = SdkPartyService.UnlinkGameSessionResponse.Result.Error(this)
    )

/**
 * Unlinking has only two outcomes on the wire, so there is no `NotFound` case, unlike linking.
 */
fun UnlinkGameSessionResponse.Result.toModel(): SdkPartyService.UnlinkGameSessionResponse.Result =
    when (this) {
        UnlinkGameSessionResponse.Result.RESULT_OK -> SdkPartyService.UnlinkGameSessionResponse.Result.Ok
        UnlinkGameSessionResponse.Result.RESULT_UNKNOWN -> SdkPartyService.UnlinkGameSessionResponse.Result.Unknown
    }

/**
 * Wraps the raw token string with no validation.
 */
fun RTCAuthToken.toModel(): RtcAuthToken = RtcAuthToken(value = this.token)

/**
 * Unwraps the id and code wrappers into domain value types. The wire list field `participant`
 * becomes `participants`. The game selection is optional.
 */
fun PartyDetails.toModel(): live.bunch.bunchsdk.models.PartyDetails =
    live.bunch.bunchsdk.models.PartyDetails(
        id = live.bunch.bunchsdk.models.PartyDetails.PartyId(id.id),
        code = live.bunch.bunchsdk.models.PartyDetails.PartyCode(code.code),
        status = status.toModel(),
        type = partyType.toModel(),
        participants = participant.toModel(),
        partyMode = partyMode.toModel(),
        selectedGame = selectedGame?.toModel()
    )

/**
 * An unspecified mode falls back to `VOICE_ONLY`, so the domain never sees an unspecified party
 * mode. Only `PARTY_MODE_VIDEO` yields `VOICE_AND_VIDEO`.
 */
private fun PartyMode.toModel(): live.bunch.bunchsdk.models.PartyMode =
    when (this) {
        PartyMode.PARTY_MODE_UNSPECIFIED -> live.bunch.bunchsdk.models.PartyMode.VOICE_ONLY
        PartyMode.PARTY_MODE_VOICE_ONLY -> live.bunch.bunchsdk.models.PartyMode.VOICE_ONLY
        PartyMode.PARTY_MODE_VIDEO -> live.bunch.bunchsdk.models.PartyMode.VOICE_AND_VIDEO
    }

/**
 * The game key is always present; the session id and host map to null when absent.
 */
private fun GameSelection.toModel(): live.bunch.bunchsdk.models.GameSelection =
    live.bunch.bunchsdk.models.GameSelection(
        gameKey = gameKey.toModel(),
        gameSessionId = gameSessionId?.toModel(),
        gameHost = gameHost?.toModel()
    )

/**
 * Gives the same result as the inline `AccountId(x.id)` constructions used elsewhere in this file.
 */
private fun AccountId.toModel(): live.bunch.bunchsdk.models.AccountId =
    live.bunch.bunchsdk.models.AccountId(
        value = id
    )

private fun GameSessionId.toModel(): live.bunch.bunchsdk.models.GameSessionId =
    live.bunch.bunchsdk.models.GameSessionId(
        value = id
    )

private fun GameKey.toModel(): live.bunch.bunchsdk.models.GameKey = live.bunch.bunchsdk.models.GameKey(this.key)

/**
 * Keeps order and size: an empty list gives an empty list, and three participants give three.
 */
fun List<PartyParticipant>.toModel(): List<live.bunch.bunchsdk.models.PartyDetails.PartyParticipant> =
    map { it.toModel() }

/**
 * The app and SDK RTC ids are kept apart. Each is built as an Agora user id from its
 * `agoraUid.account`.
 */
fun PartyParticipant.toModel(): live.bunch.bunchsdk.models.PartyDetails.PartyParticipant =
    live.bunch.bunchsdk.models.PartyDetails.PartyParticipant(
        accountId = live.bunch.bunchsdk.models.AccountId(accountId.id),
        rtcUidApp = RtcUserId.AgoraUserId(rtcUidApp.agoraUid.account),
        rtcUidSdk = RtcUserId.AgoraUserId(rtcUidSdk.agoraUid.account),
        gameStatus = userGameStatus.toModel()
    )

/**
 * The game key is null when the participant has none, for example when not in a game.
 */
fun UserGameStatus.toModel(): live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.UserGameStatus =
    live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.UserGameStatus(
        gameStatus = gameStatus.toModel(),
        gameKey = gameKey?.let { live.bunch.bunchsdk.models.GameKey(it.key) }
    )

/**
 * Keeps `Unspecified` as its own state instead of falling back to a default, unlike the party mode
 * mapping.
 */
fun GameStatus.toModel(): live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.GameStatus =
    when (this) {
        GameStatus.GAME_STATUS_UNSPECIFIED -> live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.GameStatus.Unspecified
        GameStatus.GAME_STATUS_NOT_IN_GAME -> live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.GameStatus.NotInGame
        GameStatus.GAME_STATUS_IN_GAME -> live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.GameStatus.InGame
        GameStatus.GAME_STATUS_DOWNLOADING -> live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.GameStatus.Downloading
        GameStatus.GAME_STATUS_DOWNLOADED -> live.bunch.bunchsdk.models.PartyDetails.PartyParticipant.GameStatus.Downloaded
    }

/**
 * Only two party types exist on the wire; unspecified is kept as is.
 */
fun PartyType.toModel(): live.bunch.bunchsdk.models.PartyDetails.PartyType =
    when (this) {
        PartyType.PARTY_TYPE_UNSPECIFIED -> live.bunch.bunchsdk.models.PartyDetails.PartyType.Unspecified
        PartyType.PARTY_TYPE_PRIVATE -> live.bunch.bunchsdk.models.PartyDetails.PartyType.Private
    }

/**
 * Maps the four party statuses one to one, including the semi-passive state.
 */
fun PartyStatus.toModel(): live.bunch.bunchsdk.models.PartyDetails.PartyStatus =
    when (this) {
        PartyStatus.PARTY_STATUS_UNSPECIFIED -> live.bunch.bunchsdk.models.PartyDetails.PartyStatus.Unspecified
        PartyStatus.PARTY_STATUS_PASSIVE -> live.bunch.bunchsdk.models.PartyDetails.PartyStatus.Passive
        PartyStatus.PARTY_STATUS_ACTIVE -> live.bunch.bunchsdk.models.PartyDetails.PartyStatus.Active
        PartyStatus.PARTY_STATUS_SEMI_PASSIVE -> live.bunch.bunchsdk.models.PartyDetails.PartyStatus.SemiPassive
    }

/**
 * The result is always `Ok` because this path only runs on a received response. Null lists become
 * empty through `orEmpty`, so callers never see null; for example, a null `notFoundAccountIds`
 * gives `emptyList()`.
 */
fun GetUserProfilesResponse.toModel(): SdkProfileService.GetUserProfilesResponse =
    SdkProfileService.GetUserProfilesResponse(
        result = SdkProfileService.GetUserProfilesResponse.Result.Ok,
        userProfiles = this.userProfiles?.map { it.toModel() }.orEmpty(),
        notFoundAccountIds = this.notFoundAccountIds?.map { live.bunch.bunchsdk.models.AccountId(it.id) }.orEmpty()
    )

/**
 * Username and display name are trimmed, so "  name " becomes "name". The profile picture stays
 * null when absent.
 */
fun UserProfile.toModel(): live.bunch.bunchsdk.models.UserProfile =
    live.bunch.bunchsdk.models.UserProfile(
        accountId = live.bunch.bunchsdk.models.AccountId(
            value = this.accountId.id
        ),
        username = live.bunch.bunchsdk.models.Username(
            value = this.username.username.trim()
        ),
        displayName = live.bunch.bunchsdk.models.DisplayName(
            value = this.displayName.name.trim()
        ),
        profilePicture = this.profilePicture?.let {
            // Passes the URL string through unchanged.
            live.bunch.bunchsdk.models.ProfilePicture(url = it.url)
        }
    )

/**
 * Sets both lists to empty explicitly, so error and success responses share the same non-null
 * shape.
 */
fun Throwable.toGetUserProfilesResponse(): SdkProfileService.GetUserProfilesResponse =
    SdkProfileService.GetUserProfilesResponse(
        result = SdkProfileService.GetUserProfilesResponse.Result.Error(this),
        userProfiles = emptyList(),
        notFoundAccountIds = emptyList()
    )

/**
 * Only the result is mapped; the domain response carries no settings back.
 */
fun UpdateMyPartyMediaSettingsResponse.toModel(): SdkPartyService.UpdateMyPartyMediaSettingsResponse =
    SdkPartyService.UpdateMyPartyMediaSettingsResponse(
        result = result.toModel()
    )

/**
 * Only two outcomes exist: `Ok` and `Unknown`.
 */
fun UpdateMyPartyMediaSettingsResponse.Result.toModel(): SdkPartyService.UpdateMyPartyMediaSettingsResponse.Result =
    when (this) {
        UpdateMyPartyMediaSettingsResponse.Result.RESULT_OK -> SdkPartyService.UpdateMyPartyMediaSettingsResponse.Result.Ok
        UpdateMyPartyMediaSettingsResponse.Result.RESULT_UNKNOWN -> SdkPartyService.UpdateMyPartyMediaSettingsResponse.Result.Unknown
    }

/**
 * Wraps the exception so callers handle failure through the result rather than by catching.
 */
fun Throwable.toUpdateMyPartyMediaSettingsResponse(): SdkPartyService.UpdateMyPartyMediaSettingsResponse =
    SdkPartyService.UpdateMyPartyMediaSettingsResponse(
        result = SdkPartyService.UpdateMyPartyMediaSettingsResponse.Result.Error(this)
    )

/**
 * Unlike `UserProfile`, the picture is required here and there is no username; only the display
 * name is trimmed.
 */
fun UserPublicProfile.toModel(): live.bunch.bunchsdk.models.UserPublicProfile =
    live.bunch.bunchsdk.models.UserPublicProfile(
        displayName = live.bunch.bunchsdk.models.DisplayName(value = this.displayName.name.trim()),
        profilePicture = live.bunch.bunchsdk.models.ProfilePicture(url = this.profilePicture.url)
    )

/**
 * Maps to the shorter domain name `JoinReservedPartyResponse`. Unlike restoring a party, no media
 * settings are carried over.
 */
fun JoinReservedPartyBySessionIdResponse.toModel(): SdkPartyService.JoinReservedPartyResponse =
    SdkPartyService.JoinReservedPartyResponse(
        result = result.toModel(),
        partyDetails = partyDetails?.toModel(),
        accountId = accountId?.id?.let { live.bunch.bunchsdk.models.AccountId(it) },
        rtcAuthToken = rtcAuthToken?.toModel()
    )

/**
 * `RESULT_PARTY_FULL` is the only specific failure reason for this call.
 */
fun JoinReservedPartyBySessionIdResponse.Result.toModel(): SdkPartyService.JoinReservedPartyResponse.Result =
    when(this) {
        JoinReservedPartyBySessionIdResponse.Result.RESULT_OK -> SdkPartyService.JoinReservedPartyResponse.Result.Ok
        JoinReservedPartyBySessionIdResponse.Result.RESULT_PARTY_FULL -> SdkPartyService.JoinReservedPartyResponse.Result.PartyFull
        JoinReservedPartyBySessionIdResponse.Result.RESULT_UNKNOWN -> SdkPartyService.JoinReservedPartyResponse.Result.Unknown
    }

/**
 * Sets party details to null explicitly; any other fields take their constructor defaults.
 */
fun Throwable.toJoinReservedPartyResponse(): SdkPartyService.JoinReservedPartyResponse =
    SdkPartyService.JoinReservedPartyResponse(
        result = SdkPartyService.JoinReservedPartyResponse.Result.Error(this),
        partyDetails = null
    )

/**
 * Checks the reserved-party update first. If a message carries both updates, the reserved one wins
 * and the party update is dropped. A message with neither becomes `SessionEvent.Unknown` instead
 * of throwing.
 */
fun StreamSessionUpdatesResponse.toModel(): SessionEvent =
    when {
        // A smart cast lets the non-null update be read without `!!`.
        reservedPartyStatusUpdated != null -> SessionEvent.ReservedPartyStatusUpdatedEvent(
            participants = reservedPartyStatusUpdated
                .participants
                .map { it.toModel() }
        )
        // Converts the whole party details, so the event carries the same model that the party
        // calls return.
        partyStatusUpdated != null -> SessionEvent.PartyStatusUpdatedEvent(
            partyDetails = partyStatusUpdated.details.toModel()
        )
        else -> SessionEvent.Unknown
    }

/**
 * Token and account id are null because no account exists when the call fails.
 */
fun Throwable.toCreateGuestAccountResponse(): SdkAccountService.CreateGuestAccountResponse =
    SdkAccountService.CreateGuestAccountResponse(
        result = SdkAccountService.CreateGuestAccountResponse.Result.Error(this),
        gameToken = null,
        accountId = null
    )

/**
 * Passes only the mapped result, by position; the domain response holds nothing else.
 */
fun AssociateGuestAccountResponse.toModel(): SdkAccountService.AssociateGuestAccountResponse =
    SdkAccountService.AssociateGuestAccountResponse(result.toModel())

/**
 * The game token and account id stay null when the wire fields are absent, for example on a
 * `GameNotFound` result.
 */
fun CreateGuestAccountResponse.toModel(): SdkAccountService.CreateGuestAccountResponse =
    SdkAccountService.CreateGuestAccountResponse(
        result = result.toModel(),
        gameToken = bunchGameToken?.let { live.bunch.bunchsdk.models.BunchGameToken(it.token) },
        accountId = accountId?.let { live.bunch.bunchsdk.models.AccountId(it.id) }
    )

/**
 * Wraps the exception the same way as the other failure mappers.
 */
fun Throwable.toAssociateGuestAccountResponse(): SdkAccountService.AssociateGuestAccountResponse =
    SdkAccountService.AssociateGuestAccountResponse(
        result = SdkAccountService.AssociateGuestAccountResponse.Result.Error(this)
    )

/**
 * The wire's unspecified value maps to `Unknown`; not-found and invalid-token failures keep their
 * own cases.
 */
fun AssociateGuestAccountResponse.Result.toModel(): SdkAccountService.AssociateGuestAccountResponse.Result =
    when (this) {
        AssociateGuestAccountResponse.Result.RESULT_OK -> SdkAccountService.AssociateGuestAccountResponse.Result.Ok
        AssociateGuestAccountResponse.Result.RESULT_UNSPECIFIED -> SdkAccountService.AssociateGuestAccountResponse.Result.Unknown
        AssociateGuestAccountResponse.Result.RESULT_NOT_FOUND -> SdkAccountService.AssociateGuestAccountResponse.Result.NotFound
        AssociateGuestAccountResponse.Result.RESULT_INVALID_TOKEN -> SdkAccountService.AssociateGuestAccountResponse.Result.InvalidToken
    }

/**
 * `RESULT_GAME_NOT_FOUND` is the only specific failure; unspecified maps to `Unknown`.
 */
fun CreateGuestAccountResponse.Result.toModel(): SdkAccountService.CreateGuestAccountResponse.Result =
    when (this)
    {
        CreateGuestAccountResponse.Result.RESULT_OK -> SdkAccountService.CreateGuestAccountResponse.Result.Ok
        CreateGuestAccountResponse.Result.RESULT_UNSPECIFIED -> SdkAccountService.CreateGuestAccountResponse.Result.Unknown
        CreateGuestAccountResponse.Result.RESULT_GAME_NOT_FOUND -> SdkAccountService.CreateGuestAccountResponse.Result.GameNotFound
    }
