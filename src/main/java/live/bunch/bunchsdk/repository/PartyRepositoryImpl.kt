/*
 * Keeps the current party in one listenable value and the loaded participant profiles in a map
 * keyed by account id. Each service call answers through a callback, whose result is turned into
 * null on success or into one of PartyRepository.Error's exceptions. Several success paths emit a
 * new Party made with copy, so listeners see the change. When the party's participant set changes,
 * profiles missing from the map are fetched and merged in. restoreParty also signals
 * restoreResolved, and onPartyJoined feeds a separate joined stream.
 */
package live.bunch.bunchsdk.repository

import java.lang.ref.WeakReference
import live.bunch.bunchsdk.BunchParty
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.CameraType
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.ReservePartyStateModel
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.networking.services.SdkPartyService
import live.bunch.bunchsdk.networking.services.SdkPartyService.GetPartyDetailsResponse
import live.bunch.bunchsdk.networking.services.SdkPartyService.JoinReservedPartyResponse
import live.bunch.bunchsdk.networking.services.SdkPartyService.LeavePartyResponse
import live.bunch.bunchsdk.networking.services.SdkPartyService.LinkGameSessionResponse
import live.bunch.bunchsdk.networking.services.SdkPartyService.RestorePartyResponse
import live.bunch.bunchsdk.networking.services.SdkPartyService.UnlinkGameSessionResponse
import live.bunch.bunchsdk.networking.services.SdkPartyService.UpdateMyPartyMediaSettingsResponse
import live.bunch.bunchsdk.networking.services.SdkProfileService
import live.bunch.bunchsdk.networking.services.SdkSessionService
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.distinctUntilChanged
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.viewmodel.BunchPartyProgrammaticLeaveHandler

/**
 * The current party and the profiles of its participants, kept from the party service's answers
 * and the party status updates of the session stream. It serves both PartyRepository and
 * UserProfileRepository, and receives the media engine's remote-user events.
 */
internal class PartyRepositoryImpl(
    private val partyService: SdkPartyService,
    private val profileService: SdkProfileService,
    sessionRepository: SessionRepository,
    sessionService: SdkSessionService,
    private val logger: Logger,
) : PartyRepository, UserProfileRepository, PartyRepositoryNotifications {

    /**
     * The overlay view model that asks the user before a programmatic leave. Without one the party
     * is left at once.
     */
    var bunchPartyLeaveHandler: WeakReference<BunchPartyProgrammaticLeaveHandler>? = null

    /**
     * Null when not in a party; the fetch, leave, join and restore paths read or replace this
     * value.
     */
    private val party = ListenerSubject<Party?>(null)
    /**
     * Fed only by onPartyJoined. shouldEmitInitialValueOnAddListener is turned off for its
     * starting null.
     */
    private val partyJoined = ListenerSubject<Party?>(null).apply { shouldEmitInitialValueOnAddListener = false }
    /**
     * Gets Unit after every restoreParty answer, whatever the result;
     * addPartyRestoreResolvedListener puts it through notNull, so the starting null is not what
     * listeners wait on.
     */
    private val restoreResolved = ListenerSubject<Unit?>(null)
    /**
     * Profiles are only ever added or overwritten here, never removed, so a profile fetched once
     * stays for later parties too.
     */
    private val profiles = ListenerSubject<Map<AccountId, UserProfile>>(emptyMap())
    /**
     * A plain field with no listeners, read and written only through getReservedPartyState and
     * setReservedPartyState.
     */
    private var reservedPartyStateModel: ReservePartyStateModel? = null

    init {
        // Party status pushed over the session stream replaces the details of the current party.
        sessionRepository.addPartyStatusListener { details ->
            party.state?.takeIf { it.details.id == details.id }?.let { party.emit(it.copy(details = details)) }
        }
        // Updates missed while the stream was closed are fetched once it opens again.
        sessionService.streamStatusObservable.addListener {
            // The empty callback drops any error; on NotFound, fetchPartyDetails still clears the
            // party by itself.
            if (it == SdkSessionService.StreamState.OPEN && party.state != null) fetchPartyDetails {}
        }
        // Profiles are loaded for every new set of participants.
        (party::addListener)
            .map { it?.details?.participants?.map { participant -> participant.accountId }?.toSet() }
            .distinctUntilChanged()
            .invoke { accountIds -> accountIds?.filter { it !in profiles.state }?.takeIf { it.isNotEmpty() }?.let(::fetchProfiles) }
    }

    override fun addPartyRestoreResolvedListener(onAttempt: (Unit) -> Unit): ListenerHandle =
        (restoreResolved::addListener).notNull().invoke(onAttempt)

    override fun addPartyUpdateListener(onPartyUpdate: (Party?) -> Unit): ListenerHandle =
        party.addListener(onPartyUpdate)

    override fun addPartyJoinedListener(onPartyUpdate: (Party?) -> Unit): ListenerHandle =
        partyJoined.addListener(onPartyUpdate)

    /**
     * Each listener gets every loaded profile as one list, not only the ones just added.
     */
    override fun addUserProfileListener(onUserProfilesUpdate: (List<UserProfile>) -> Unit): ListenerHandle =
        (profiles::addListener).map { it.values.toList() }.invoke(onUserProfilesUpdate)

    override fun listenToUserProfile(accountId: AccountId, onUpdated: (UserProfile?) -> Unit): ListenerHandle {
        // Starts a fetch even for an account outside the party. Two calls for the same id before
        // the first answer arrives start two fetches, because the map gains the id only when an
        // answer comes back.
        if (accountId !in profiles.state) fetchProfiles(listOf(accountId))
        return (profiles::addListener).map { it[accountId] }.notNull().distinctUntilChanged().invoke(onUpdated)
    }

    override fun currentParty(): Party? = party.state

    /**
     * Null when not in a party, or when the party details' map has no entry for this rtcUserId.
     */
    override fun accountIdForVideoUser(rtcUserId: RtcUserId): AccountId? =
        party.state?.details?.rtcUidToAccountIdMap?.get(rtcUserId)

    // A remote user joining or leaving changes VideoController.remoteParticipants, on which
    // PartyMediaStateRestoreCoordinatorImpl already refetches the party details, and the party
    // keeps no media state of its participants: these events need no work of their own here.
    override fun onUserJoined(rtcUserId: RtcUserId) {}

    override fun onUserLeft(rtcUserId: RtcUserId) {}

    override fun onUserPublished(rtcUserId: RtcUserId) {}

    override fun onUserUnpublished(rtcUserId: RtcUserId) {}

    /**
     * Refreshes only the details; copy keeps the current Party's account id, token and media
     * settings.
     */
    override fun fetchPartyDetails(onComplete: (Exception?) -> Unit) {
        // Fails at once, without a service call, when not in a party.
        if (party.state == null) return onComplete(PartyRepository.Error.NotInPartyException)
        partyService.getPartyDetails { response ->
            when (val result = response.result) {
                GetPartyDetailsResponse.Result.Ok -> {
                    // An Ok answer without details counts as unhandled and leaves the party
                    // unchanged.
                    val details = response.partyDetails ?: return@getPartyDetails onComplete(PartyRepository.Error.UnhandledResultException)
                    // party.state is read again inside the callback: if the party was cleared
                    // while the request ran, the fetched details are dropped instead of bringing
                    // it back.
                    party.state?.let { party.emit(it.copy(details = details)) }
                    onComplete(null)
                }
                GetPartyDetailsResponse.Result.NotFound -> {
                    // NotFound clears the party, so party listeners receive null.
                    party.emit(null)
                    onComplete(PartyRepository.Error.PartyNotFoundException)
                }
                GetPartyDetailsResponse.Result.Unknown -> onComplete(PartyRepository.Error.UnhandledResultException)
                is GetPartyDetailsResponse.Result.Error -> onComplete(unhandled(result.error))
            }
        }
    }

    /**
     * Needs no current party: it asks the service for a party to restore and, on success, replaces
     * the state with a whole new Party.
     */
    override fun restoreParty(onComplete: (Exception?) -> Unit) {
        partyService.restoreParty { response ->
            val error = when (val result = response.result) {
                RestorePartyResponse.Result.Ok -> {
                    val details = response.partyDetails
                    val accountId = response.accountId
                    val token = response.rtcAuthToken
                    val mediaSettings = response.mediaSettings
                    // A Party needs all four parts; if any is missing, the existing state stays
                    // and the call fails as unhandled.
                    if (details != null && accountId != null && token != null && mediaSettings != null) {
                        party.emit(Party(details, accountId, token, mediaSettings))
                        null
                    } else {
                        PartyRepository.Error.UnhandledResultException
                    }
                }
                RestorePartyResponse.Result.NotFound -> {
                    party.emit(null)
                    PartyRepository.Error.PartyNotFoundException
                }
                RestorePartyResponse.Result.Unknown -> PartyRepository.Error.UnhandledResultException
                is RestorePartyResponse.Result.Error -> unhandled(result.error)
            }
            // Runs after any state change and before onComplete, on every outcome, so a
            // restore-resolved listener that reads currentParty sees the state the answer left.
            restoreResolved.emit(Unit)
            onComplete(error)
        }
    }

    override fun leaveParty(explicitLeave: Boolean, onComplete: (Exception?) -> Unit) {
        // The party id is taken now and used even if the state changes before the answer.
        val current = party.state ?: return onComplete(PartyRepository.Error.NotInPartyException)
        partyService.leaveParty(current.details.id, explicitLeave) { response ->
            val error = when (val result = response.result) {
                LeavePartyResponse.Result.Ok -> null
                LeavePartyResponse.Result.PartyNotFound -> PartyRepository.Error.PartyNotFoundException
                LeavePartyResponse.Result.ParticipantNotInParty -> PartyRepository.Error.NotInPartyException
                LeavePartyResponse.Result.Unknown -> PartyRepository.Error.UnhandledResultException
                is LeavePartyResponse.Result.Error -> unhandled(result.error)
            }
            // Not-found and not-a-participant clear the local party just as success does; unknown
            // and error results keep it, e.g. a network failure leaves the user shown as in the
            // party.
            if (error == null || error is PartyRepository.Error.PartyNotFoundException || error is PartyRepository.Error.NotInPartyException) {
                party.emit(null)
            }
            onComplete(error)
        }
    }

    override fun bunchPartyProgrammaticallySignalledLeave(bunchParty: BunchParty, shouldPrompt: Boolean) {
        // A live handler decides, and may prompt. When no handler was set, or its weak reference
        // has been cleared, the party is left at once as an explicit leave and a failure is only
        // logged.
        bunchPartyLeaveHandler?.get()?.bunchPartyProgrammaticallyWantsToLeave(bunchParty, shouldPrompt)
            ?: leaveParty(explicitLeave = true) { it?.let { error -> logger.logE(TAG, "Leave failed: $error") } }
    }

    /**
     * Only reports the result; no answer touches the party state, NotFound included.
     */
    override fun linkGameSession(gameSessionId: GameSessionId, onComplete: (Exception?) -> Unit) {
        partyService.linkGameSession(gameSessionId) { response ->
            onComplete(
                when (val result = response.result) {
                    LinkGameSessionResponse.Result.Ok -> null
                    LinkGameSessionResponse.Result.NotFound -> PartyRepository.Error.PartyNotFoundException
                    LinkGameSessionResponse.Result.Unknown -> PartyRepository.Error.UnhandledResultException
                    is LinkGameSessionResponse.Result.Error -> unhandled(result.error)
                }
            )
        }
    }

    /**
     * Like linkGameSession, it only reports the result and leaves the party state as it is.
     */
    override fun unlinkGameSession(onComplete: (Exception?) -> Unit) {
        partyService.unlinkGameSession { response ->
            onComplete(
                when (val result = response.result) {
                    UnlinkGameSessionResponse.Result.Ok -> null
                    UnlinkGameSessionResponse.Result.Unknown -> PartyRepository.Error.UnhandledResultException
                    is UnlinkGameSessionResponse.Result.Error -> unhandled(result.error)
                }
            )
        }
    }

    /**
     * Only forwards to the joined stream; the party value is not changed here.
     */
    override fun onPartyJoined(party: Party) {
        partyJoined.emit(party)
    }

    override fun getReservedPartyState(): ReservePartyStateModel? = reservedPartyStateModel

    override fun setReservedPartyState(reservePartyStateModel: ReservePartyStateModel?) {
        reservedPartyStateModel = reservePartyStateModel
    }

    /**
     * Joins with the stored model's game session id and party mode; the stored reserved state is
     * not cleared here.
     */
    override fun joinReservedParty(reservePartyStateModel: ReservePartyStateModel, onComplete: (Exception?) -> Unit) {
        partyService.joinReservedPartyBySessionId(reservePartyStateModel.gameSessionId, reservePartyStateModel.partyMode) { response ->
            val error = when (val result = response.result) {
                JoinReservedPartyResponse.Result.Ok -> {
                    val details = response.partyDetails
                    val accountId = response.accountId
                    val token = response.rtcAuthToken
                    if (details != null && accountId != null && token != null) {
                        // The answer carries no media settings: those of the same party are kept,
                        // otherwise everything starts on.
                        val mediaSettings = party.state?.takeIf { it.details.id == details.id }?.mediaSettings
                            ?: PartyMediaSettings(micDisabled = false, cameraDisabled = false, cameraType = CameraType.CAMERA_TYPE_FRONT, muteOthers = false)
                        party.emit(Party(details, accountId, token, mediaSettings))
                        null
                    } else {
                        PartyRepository.Error.UnhandledResultException
                    }
                }
                JoinReservedPartyResponse.Result.PartyFull -> PartyRepository.Error.PartyFullException()
                JoinReservedPartyResponse.Result.Unknown -> PartyRepository.Error.UnhandledResultException
                is JoinReservedPartyResponse.Result.Error -> unhandled(result.error)
            }
            // On every failure result the party stays unchanged.
            onComplete(error)
        }
    }

    /**
     * The local media settings change only after the service answers Ok; a failure keeps the
     * previous settings.
     */
    override fun updateMyPartyMediaSettings(partyMediaSettings: PartyMediaSettings, onComplete: (Exception?) -> Unit) {
        partyService.updateMyPartyMediaSettings(partyMediaSettings) { response ->
            onComplete(
                when (val result = response.result) {
                    UpdateMyPartyMediaSettingsResponse.Result.Ok -> {
                        // With no current party there is nothing to update, yet the call still
                        // reports success.
                        party.state?.let { party.emit(it.copy(mediaSettings = partyMediaSettings)) }
                        null
                    }
                    UpdateMyPartyMediaSettingsResponse.Result.Unknown -> PartyRepository.Error.UnhandledResultException
                    is UpdateMyPartyMediaSettingsResponse.Result.Error -> unhandled(result.error)
                }
            )
        }
    }

    /**
     * Failures are only logged. The ids stay missing from the map, so a later participant change
     * or listenToUserProfile call requests them again.
     */
    private fun fetchProfiles(accountIds: List<AccountId>) {
        profileService.getUserProfiles(accountIds) { response ->
            if (response.result == SdkProfileService.GetUserProfilesResponse.Result.Ok) {
                // Merged with +, keyed by each returned profile's own accountId, so overlapping or
                // late answers only add entries or replace older ones.
                profiles.emit { it + response.userProfiles.associateBy { profile -> profile.accountId } }
            } else {
                logger.logE(TAG, "Profiles not loaded: ${response.result}")
            }
        }
    }

    /**
     * Logs the raw error, then wraps it, so the caller's UnhandledException keeps the original
     * cause.
     */
    private fun unhandled(error: Throwable): Exception {
        logger.logE(TAG, error.toString())
        return PartyRepository.Error.UnhandledException(error)
    }

    private companion object {
        const val TAG = "PartyRepository"
    }
}
