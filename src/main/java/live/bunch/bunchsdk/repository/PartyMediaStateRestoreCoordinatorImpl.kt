/*
 * Decides when the RTC engine joins or leaves a party channel, and whether the user must confirm
 * restoring a party. `start` wires two combined listener chains. The first reacts to app-active
 * and auth state. When the app is active it waits for a deeplink, restores the party, then sets
 * local camera, mic and incoming audio from party settings and permissions. When inactive it
 * switches local media off. The second turns party, app activity, remote uids and user intention
 * into a `MediaAction` and acts only when it changes. Two subjects carry the confirmation flag and
 * user intention between these chains and the confirm/deny calls.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.media.agora.VideoController
import live.bunch.bunchsdk.models.MediaAuth
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.RtcAuthToken
import live.bunch.bunchsdk.models.RtcChannel
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.models.currentUserParticipant
import live.bunch.bunchsdk.models.rtcUidSdk
import live.bunch.bunchsdk.networking.models.RawDeepLink
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.ListenerUtils
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.tools.wrapWithListener

internal class PartyMediaStateRestoreCoordinatorImpl(
    private val appActiveStateProvider: AppActiveStateProvider,
    private val partyRepository: PartyRepository,
    private val videoController: VideoController,
    private val permissionsManager: PermissionsManager,
    private val storage: Storage,
    private val deeplinkRepository: DeeplinkRepository,
    private val sessionManager: SessionManager,
) : PartyMediaStateCoordinator, PartyRestoreCoordinator {

    /**
     * Holds every listener handle registered in `start`; `onAppClosing` clears it, and this is the
     * only place the chains are torn down.
     */
    private var lifecycle = DisposeBag()
    /**
     * Compared by data-class equality, so a repeated `Join` with the same channel, uid and token
     * is not dispatched again.
     */
    private var lastMediaAction: MediaAction? = null
    /**
     * Null until a restore attempt decides; true means a restored party exists and the user must
     * confirm before connecting.
     */
    private val shouldAskConfirmationRestoreParty: ListenerSubject<Boolean?> = ListenerSubject<Boolean?>(null).apply {
        distinctEmissions = true
        tag = "shouldAskConfirmationRestoreParty"
    }
    /**
     * Stays null until some path decides; the media chain skips nulls via `notNull`, so no join or
     * leave happens before a value is set.
     */
    private val userIntentionToConnectToParty = ListenerSubject<Boolean?>(null).apply {
        distinctEmissions = true
        tag = "userIntentionToConnectToParty"
    }

    override fun start() {
        // A token about to expire is renewed by restoring the party, whose fresh token reaches the
        // engine through the media action below.
        videoController.setTokenRenewer(object : VideoController.TokenRenewer {
            override fun onTokenWillExpire() {
                partyRepository.restoreParty { it?.printStackTrace() }
            }
        })

        // Wrapped as a local function so its reference can be made one-shot with `toSingle` below.
        fun addDeeplinkListener(onDeeplink: (RawDeepLink?) -> Unit): ListenerHandle =
            deeplinkRepository.addDeeplinkListener(timeout = 1500, onDeeplink)

        ListenerUtils.combineLatest(
            appActiveStateProvider::listenToIsAppActive,
            sessionManager::addAuthStateListener,
        ) { isAppActive, (_, bunchToken) ->
            // Restore party
            if (isAppActive) {
                (::addDeeplinkListener).toSingle().invoke { deeplink ->
                    if (deeplink != null) {
                        // A non-null deeplink counts as intent to connect, even before the restore
                        // finishes.
                        userIntentionToConnectToParty.emit(true)
                    }
                    // With no session token there is nothing to restore, so the answer to "ask
                    // confirmation" is false.
                    if (bunchToken == null) {
                        shouldAskConfirmationRestoreParty.emit(false)
                        return@invoke
                    }
                    // A restore error also emits false, so callers waiting in
                    // `shouldAskConfirmationRestoreParty` still get an answer.
                    partyRepository.restoreParty { err ->
                        if (err != null) {
                            shouldAskConfirmationRestoreParty.emit(false)
                            err.printStackTrace()
                            return@restoreParty
                        }

                        // Each source is taken once, so media settings are applied once per
                        // restore, not on every later party update.
                        ListenerUtils.combineLatest(
                            (permissionsManager::listenToMicPermissionState).toSingle(),
                            (permissionsManager::listenToCameraPermissionState).toSingle(),
                            (partyRepository::addPartyUpdateListener).toSingle(),
                        ) { micPermissionSate: PermissionState, cameraPermissionSate: PermissionState, party: Party? ->
                            if (party != null) {
                                // A deeplinked party connects without a prompt; a restored party
                                // without a deeplink waits for `confirmRestoreParty`; no party
                                // sets intention false, which yields `Leave`.
                                if (deeplink != null) {
                                    shouldAskConfirmationRestoreParty.emit(false)
                                    userIntentionToConnectToParty.emit(true)
                                } else {
                                    shouldAskConfirmationRestoreParty.emit(true)
                                }
                            } else {
                                userIntentionToConnectToParty.emit(false)
                            }

                            if (party != null) {
                                val isCameraEnabled = !party.mediaSettings.cameraDisabled
                                val isMicrophoneEnabled = !party.mediaSettings.micDisabled
                                val muteOthers = party.mediaSettings.muteOthers

                                // All three checks must pass: for example, a `VOICE_AND_VIDEO`
                                // party without camera permission leaves video unchanged.
                                if (isCameraEnabled
                                    && cameraPermissionSate == PermissionState.GRANTED
                                    && party.details.partyMode == PartyMode.VOICE_AND_VIDEO
                                ) {
                                    videoController.localMedia.setVideoEnabled(true)
                                }
                                if (isMicrophoneEnabled
                                    && micPermissionSate == PermissionState.GRANTED
                                ) {
                                    videoController.localMedia.setMicrophoneEnabled(true)
                                }
                                // When `muteOthers` is set, incoming audio is not touched here, so
                                // it keeps the muted state set by the inactive branch.
                                if (!muteOthers) {
                                    videoController.localMedia.setAllIncomingAudioMuted(false)
                                }
                            }
                        }.disposedBy(lifecycle)
                    }
                }.disposedBy(lifecycle)
            } else {
                // While backgrounded, the prompt is cleared and intention simply mirrors whether a
                // party exists.
                shouldAskConfirmationRestoreParty.emit(null)
                (partyRepository::addPartyUpdateListener).toSingle().invoke { party ->
                    this.userIntentionToConnectToParty.emit(party != null)
                }
                // Local capture is stopped and incoming audio muted whenever the app becomes
                // inactive.
                videoController.localMedia.setVideoEnabled(false)
                videoController.localMedia.setMicrophoneEnabled(false)
                videoController.localMedia.setAllIncomingAudioMuted(true)
            }
        }.disposedBy(lifecycle)

        ListenerUtils.combineLatest(
            appActiveStateProvider::listenToIsAppActive,
            partyRepository::addPartyUpdateListener,
            (videoController.remoteParticipants::wrapWithListener).map { users ->
                users.map { it.id.state }.filterNotNull().toSet()
            },
            (userIntentionToConnectToParty::addListener).notNull(),
        ) { isAppActive, party, remoteUids, hasUserIntention ->
            val mediaAction = party.mediaAction(
                isAppActive = isAppActive,
                hasUserIntention = hasUserIntention,
                remoteUids = remoteUids,
            )
            // Example: `Join(c, u, t)` followed by another `Join(c, u, t)` is ignored; a new token
            // produces an unequal `Join` and a rejoin.
            if (mediaAction != lastMediaAction) {
                lastMediaAction = mediaAction

                when (mediaAction) {
                    is MediaAction.Join -> {
                        val auth = MediaAuth(
                            channel = mediaAction.channel,
                            uid = mediaAction.uid,
                            token = mediaAction.token,
                        )
                        // The token is set on the controller before joining, so the engine has it
                        // for the join.
                        videoController.setAuthToken(auth.token)
                        videoController.join(auth)
                    }
                    is MediaAction.Leave -> {
                        videoController.leave()
                        // The user's app uid was seen in the channel, so the party is left
                        // non-explicitly.
                        if (mediaAction.detectedAppUser) {
                            partyRepository.leaveParty(explicitLeave = false) {}
                        }
                    }
                }

            }
        }.disposedBy(lifecycle)

        // Check validity party
        (videoController.remoteParticipants::wrapWithListener).invoke {
            // Every remote participant change triggers a refetch of party details.
            partyRepository.fetchPartyDetails {}
        }.disposedBy(lifecycle)
    }

    /**
     * Rules in order: no party or a passive party leads to `Leave`; active with no intention leads
     * to `Leave`; no current participant leads to `Leave`. When inactive and the user's
     * `rtcUidApp` is among the remote uids, the result is `Leave(true)`; otherwise it is `Join`.
     * So an inactive app whose user is absent from the channel still joins.
     */
    private fun Party?.mediaAction(
        isAppActive: Boolean,
        hasUserIntention: Boolean,
        remoteUids: Set<RtcUserId>
    ): MediaAction {
        val party = this
        if (party == null || party.details.status == PartyDetails.PartyStatus.Passive) {
            return MediaAction.Leave(detectedAppUser = false)
        }
        if (isAppActive && !hasUserIntention) {
            return MediaAction.Leave(detectedAppUser = false)
        }

        val user = party.currentUserParticipant ?: return MediaAction.Leave(detectedAppUser = false)
        if (!isAppActive && remoteUids.contains(user.rtcUidApp)) {
            return MediaAction.Leave(detectedAppUser = true)
        }

        // The `!!` throws if the party has no SDK uid.
        return MediaAction.Join(
            channel = RtcChannel(party.details.id.value),
            uid = party.rtcUidSdk!!,
            token = party.rtcAuthToken,
        )
    }

    /**
     * The listeners are cleared first so that no chain reacts and rejoins after the leave.
     */
    override fun onAppClosing() {
        lifecycle.clear()
        videoController.leave()
    }

    /**
     * The result resolves once; null and false both map to false.
     */
    override fun shouldAskConfirmationRestoreParty(onComplete: (Boolean) -> Unit) {
        (shouldAskConfirmationRestoreParty::addListener).map {
            it == true
        }.toSingle().invoke(onComplete)
    }

    /**
     * With intention true and the app active, the media chain can now compute `Join`.
     */
    override fun confirmRestoreParty() {
        shouldAskConfirmationRestoreParty.emit(null)
        userIntentionToConnectToParty.emit(true)
    }

    override fun denyRestoreParty() {
        // Intention becomes false only after the leave completes, which then drives a `Leave`
        // action.
        partyRepository.leaveParty(explicitLeave = true) {
            shouldAskConfirmationRestoreParty.emit(null)
            userIntentionToConnectToParty.emit(false)
        }
    }

    private sealed class MediaAction {
        /**
         * `detectedAppUser` marks a leave caused by the user's app uid in the channel; only that
         * case also leaves the party.
         */
        data class Leave(val detectedAppUser: Boolean) : MediaAction()
        data class Join(val channel: RtcChannel, val uid: RtcUserId, val token: RtcAuthToken) : MediaAction()
    }
}
