/*
 * Wraps one Agora RtcEngine as both the view provider and the controller for a single channel. The
 * engine's event handler turns callbacks into ListenerSubject state: engine uid to Agora user id,
 * remote participant objects, the active speaker and the connection state. A remote participant is
 * only built once its user account is known, from onUserInfoUpdated or from cached UserInfo when
 * onUserJoined arrives later. Mute flags that arrive earlier are cached and applied at creation. A
 * join first leaves the current channel, and the join itself runs from the leave callback, which
 * onLeaveChannel invokes after clearing all per-channel state.
 */
package live.bunch.bunchsdk.media.agora

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import io.agora.rtc.models.UserInfo
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import live.bunch.bunchsdk.internal.AgoraConfig
import live.bunch.bunchsdk.models.MediaAuth
import live.bunch.bunchsdk.models.RtcAuthToken
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.repository.PartyRepositoryNotifications
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.ListenerUtils
import live.bunch.bunchsdk.tools.Observable
import live.bunch.bunchsdk.tools.blockingGetFirst
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toObservable
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.tools.wrapWithListener

internal class AgoraVideoImpl(
    private val context: Context,
    private val config: AgoraConfig,
    private val partyRepositoryNotifications: PartyRepositoryNotifications,
) : VideoViewProvider, VideoController {
    private val appId = config.appId.value
    /**
     * Lazy, so the engine is built on first use, after construction has finished;
     * engineEventHandler is declared further down and is only initialized by then.
     */
    private val rtcEngine: RtcEngine by lazy {
        RtcEngine.create(context, appId, engineEventHandler).apply {
            enableVideo()
            enableAudio()
            // The final true turns on local voice activity detection, which fills the vad field
            // read for uid 0 in onAudioVolumeIndication.
            enableAudioVolumeIndication(
                config.audioIndicationIntervalMs,
                config.audioIndicationSmoothingFactor,
                true
            )
            setAudioProfile(Constants.AUDIO_PROFILE_SPEECH_STANDARD, Constants.AUDIO_SCENARIO_CHATROOM_GAMING)
            setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
            setVideoEncoderConfiguration(
                VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_320x240,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
                )
            )
            setParameters("{\"che.audio.opensl\": true}")
        }
    }

    /**
     * Shares the same lazily created engine, so the first access to localMedia also creates and
     * configures the engine.
     */
    override val localMedia: LocalMediaControllerImpl by lazy { LocalMediaControllerImpl(rtcEngine, context) }

    /**
     * Must be set through setTokenRenewer before the engine reports token expiry, because
     * onTokenPrivilegeWillExpire dereferences it with !!.
     */
    private var tokenRenewer: VideoController.TokenRenewer? = null
    private var rtcToken: RtcAuthToken? = null
    /**
     * The auth of the current or pending channel. It is null after leave(), and join compares
     * against it to skip or only renew a token.
     */
    private var localAuth: MediaAuth? = null

    /**
     * Engine uid to Agora user id. It holds entries only for users whose account is known, and
     * each change gates which participants are published.
     */
    private val mapping = ListenerSubject<Map<Int, RtcUserId.AgoraUserId>>(emptyMap())
    /**
     * Uid of the current active speaker, or null once none is known or that speaker went offline.
     */
    private val activeSpeakerId = ListenerSubject<Int?>(null)
    private val remoteUsers = ListenerSubject<Map<Int, RemoteVideoParticipantImpl>>(emptyMap())
    private val _participants = ListenerSubject<List<RemoteVideoParticipant>>(emptyList())

    /**
     * Recomputes the list whenever either subject emits. For example, with participants for uids 5
     * and 7 but a mapping only for 5, the list holds just the participant for 5.
     */
    init {
        // Only participants that already have a user id mapping are published
        ListenerUtils.combineLatest(remoteUsers::wrapWithListener, mapping::wrapWithListener) { users, ids ->
            _participants.emit(users.mapNotNull { (uid, participant) -> participant.takeIf { ids[uid] != null } })
        }
    }

    private val _connectionState = ListenerSubject<VideoController.ConnectionState>(VideoController.ConnectionState.Disconnected)

    /**
     * Keyed by engine uid, so a mute that arrives before the participant exists is still applied
     * when it is created.
     */
    private val cachedVideoDidMute = mutableMapOf<Int, Boolean>()
    private val cachedAudioDidMute = mutableMapOf<Int, Boolean>()
    /**
     * Unlike the mute caches, this one is not cleared when a user goes offline, only when the
     * channel is left.
     */
    private val cachedRemoteUserInfo = mutableMapOf<Int, UserInfo>()

    private val engineEventHandler = object : IRtcEngineEventHandler() {
        override fun onLeaveChannel(stats: RtcStats?) {
            // State is cleared before the callback runs, so a join started from the callback
            // begins with empty maps. The field is nulled first, so the callback runs once per
            // leave.
            clearLocalStates()
            val callback = leaveChannelCallback
            leaveChannelCallback = null
            callback?.invoke()
            localMedia.onChannelLeft()
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            localMedia.onChannelJoined()
        }

        override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
            super.onUserInfoUpdated(uid, userInfo)

            // A null UserInfo or account is ignored, because no participant can be keyed without
            // an account.
            val account = userInfo?.userAccount ?: return

            cachedRemoteUserInfo[uid] = userInfo

            val userId = RtcUserId.AgoraUserId(account)

            // Also true when no participant exists for the uid (null differs from account). For an
            // existing uid, createRemoteVideoParticipant keeps the participant object but updates
            // the mapping.
            if (remoteUsers.state[uid]?.id?.state?.value != account) {
                createRemoteVideoParticipant(uid, userId)
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            // The participant was already built from onUserInfoUpdated. Without cached UserInfo
            // nothing is created here, and creation waits for onUserInfoUpdated.
            if (remoteUsers.state.containsKey(uid)) {
                return
            }

            cachedRemoteUserInfo[uid]?.let {
                val id = it.userAccount
                createRemoteVideoParticipant(uid, RtcUserId.AgoraUserId(id))
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            val state = activeSpeakerId.state
            if (state != null && uid == state) {
                activeSpeakerId.emit(null)
            }
            // The id must be read before clearStatesForOfflineUser removes it. Users that never
            // got a mapping produce no onUserLeft notification.
            val userId = mapping.state[uid]
            clearStatesForOfflineUser(uid)
            userId?.let { partyRepositoryNotifications.onUserLeft(it) }
        }

        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            // Cached even when no participant exists yet. Publish notifications go only to users
            // that already have a mapping.
            cachedVideoDidMute[uid] = muted

            remoteUsers.state[uid]?.isSendingVideo(!muted)
            mapping.state[uid]?.let {
                if (muted) partyRepositoryNotifications.onUserUnpublished(it) else partyRepositoryNotifications.onUserPublished(it)
            }
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            cachedAudioDidMute[uid] = muted

            remoteUsers.state[uid]?.isSendingAudio(!muted)
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Every state other than connecting, connected or reconnecting, including failure, is
            // reported as Disconnected.
            _connectionState.emit(
                when (state) {
                    Constants.CONNECTION_STATE_CONNECTING -> VideoController.ConnectionState.Connecting
                    Constants.CONNECTION_STATE_CONNECTED -> VideoController.ConnectionState.Connected
                    Constants.CONNECTION_STATE_RECONNECTING -> VideoController.ConnectionState.Reconnecting
                    else -> VideoController.ConnectionState.Disconnected
                }
            )
        }

        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
            speakers?.forEach {
                // Uid 0 is the local user, judged by the voice activity flag. Remote users count
                // as speaking only when volume is strictly greater than config.speakerMinVolume;
                // for example, a threshold of 20 makes 20 silent and 21 speaking.
                if (it.uid == 0) {
                    localMedia.setIsSpeaking(it.vad == 1)
                } else {
                    val isSpeaking = it.volume > config.speakerMinVolume
                    remoteUsers.state[it.uid]?.setIsSpeaking(isSpeaking)
                }
            }
        }

        override fun onActiveSpeaker(uid: Int) {
            activeSpeakerId.emit(uid)
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            // One good direction is enough. For example, tx BAD with rx GOOD gives isConnected
            // true, so no poor connection is reported.
            val isConnected = isQualityGood(txQuality) || isQualityGood(rxQuality)
            if (uid == 0) {
                // uid 0 is the local user
                localMedia.setHasPoorConnection(!isConnected)
            } else {
                remoteUsers.state[uid]?.setHasPoorConnection(!isConnected)
            }
        }

        override fun onTokenPrivilegeWillExpire(token: String?) {
            tokenRenewer!!.onTokenWillExpire()
        }

        override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
            localMedia.onFirstVideoFrameAvailable()
        }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            remoteUsers.state[uid]?.onFirstVideoFrameAvailable()
        }

        override fun onFirstLocalAudioFramePublished(elapsed: Int) {
            localMedia.onFirstAudioFramePublished()
        }
    }

    /**
     * Renews the token of the live session in place, without rejoining; join uses this when only
     * the token changed.
     */
    override fun setAuthToken(token: RtcAuthToken) {
        rtcToken = token
        rtcEngine.renewToken(rtcToken!!.value)
    }

    /**
     * The view is only created here; it is bound to a stream by renderLocalView or
     * renderRemoteView.
     */
    override fun getVideoSurfaceView(context: Context): SurfaceView {
        return RtcEngine.CreateRendererView(context)
    }

    override fun getVideoTextureView(context: Context): TextureView {
        return RtcEngine.CreateTextureView(context)
    }

    override fun renderLocalView(surfaceView: SurfaceView) {
        localMedia.renderer = surfaceView
    }

    override fun renderLocalView(textureView: TextureView) {
        localMedia.renderer = textureView
    }

    /**
     * Finds the engine uid whose participant id equals identifier by reading each participant's
     * first non-null id. An unknown identifier returns silently without binding.
     * RENDER_MODE_HIDDEN fills the view and crops the video.
     */
    override fun renderRemoteView(identifier: RtcUserId, surfaceView: SurfaceView) {
        val targetId = remoteUsers.state
            .filterValues { (it.id::wrapWithListener).notNull().toSingle().blockingGetFirst() == identifier }.keys
            .firstOrNull()
            ?: return

        rtcEngine.setupRemoteVideo(VideoCanvas(surfaceView, Constants.RENDER_MODE_HIDDEN, targetId))
    }

    /**
     * Same lookup as the SurfaceView overload; only the view type in the canvas differs.
     */
    override fun renderRemoteView(identifier: RtcUserId, textureView: TextureView) {
        val targetId = remoteUsers.state
            .filterValues { (it.id::wrapWithListener).notNull().toSingle().blockingGetFirst() == identifier }.keys
            .firstOrNull()
            ?: return

        rtcEngine.setupRemoteVideo(VideoCanvas(textureView, Constants.RENDER_MODE_HIDDEN, targetId))
    }

    override val remoteParticipants: Observable<List<RemoteVideoParticipant>>
        get() = _participants

    /**
     * Resolved through the mapping, so only users with a known account can be muted; unknown
     * identifiers are ignored. This mutes local playback of that user's audio.
     */
    override fun setUserMuted(identifier: RtcUserId, isMuted: Boolean) {
        val targetId = mapping.state.toMap().entries.firstOrNull { it.value == identifier }?.key ?: return
        rtcEngine.muteRemoteAudioStream(targetId, isMuted)
    }

    /**
     * Runs the callback at once when already disconnected, otherwise after onLeaveChannel. Only
     * one callback is kept, so a second pending leave replaces the first.
     */
    private fun leave(callback: () -> Unit) {
        if (rtcEngine.connectionState == Constants.CONNECTION_STATE_DISCONNECTED) {
            callback.invoke()
        } else {
            leaveChannelCallback = callback
            leave()
        }
    }

    /**
     * Three cases: identical auth does nothing; auth that differs only in token renews the token
     * in place; anything else leaves and joins again, for example a change of channel.
     */
    override fun join(authentication: MediaAuth) {
        if (localAuth == authentication) {
            return
        }

        if (localAuth?.copy(token = authentication.token) == authentication) {
            setAuthToken(authentication.token)
            return
        }

        // The channel is joined with the token of this auth. The uid must be an AgoraUserId or the
        // cast throws.
        leave {
            // Set inside the callback because leave() clears localAuth. The channel passed to the
            // engine is read from it.
            localAuth = authentication
            rtcEngine.joinChannelWithUserAccount(
                authentication.token.value,
                localAuth?.channel?.value,
                (authentication.uid as RtcUserId.AgoraUserId).value,
                ChannelMediaOptions().apply {
                    // Remote streams are received at once, but the local audio and video streams
                    // are not published on join.
                    autoSubscribeAudio = true
                    autoSubscribeVideo = true
                    publishLocalAudio = false
                    publishLocalVideo = false
                }
            )
        }
    }

    /**
     * localAuth is cleared right away, so a following join with the same auth rejoins instead of
     * returning early. Per-channel maps are cleared later in onLeaveChannel.
     */
    override fun leave() {
        rtcEngine.leaveChannel()
        localAuth = null
    }

    /**
     * Detaches the local renderer and binds a null canvas to every known remote uid. Participants
     * and mappings stay unchanged.
     */
    fun cancelAllRendering() {
        localMedia.renderer = null
        remoteUsers.state.keys.forEach {
            rtcEngine.setupRemoteVideo(VideoCanvas(null, Constants.RENDER_MODE_HIDDEN, it))
        }
    }

    override fun setTokenRenewer(renewer: VideoController.TokenRenewer) {
        tokenRenewer = renewer
    }

    override val connectionState: Observable<VideoController.ConnectionState>
        get() = _connectionState

    /**
     * The pending action for the next onLeaveChannel, set only by leave(callback).
     */
    private var leaveChannelCallback: (() -> Unit)? = null

    /**
     * Keeps an existing participant for uid and otherwise builds one whose speaking flag tracks
     * activeSpeakerId equal to uid. The mapping and onUserJoined are emitted on every call,
     * including repeat calls for the same uid.
     */
    private fun createRemoteVideoParticipant(uid: Int, userId: RtcUserId) {
        val cachedUsers = remoteUsers.state.toMutableMap()
        if (!cachedUsers.containsKey(uid)) {
            RemoteVideoParticipantImpl(
                ListenerSubject(userId),
                (activeSpeakerId::wrapWithListener).map { it == uid }.toObservable()
            ).also {
                cachedAudioDidMute[uid]?.let { mute ->
                    it.isSendingAudio(!mute)
                }
                cachedVideoDidMute[uid]?.let { mute ->
                    it.isSendingVideo(!mute)
                }
                cachedUsers[uid] = it
            }
        }
        // remoteUsers is emitted before the mapping, so the combined participant list only gains
        // the user when the mapping emits next.
        remoteUsers.emit(cachedUsers)
        val cachedMapping: MutableMap<Int, RtcUserId.AgoraUserId> = mapping.state.toMutableMap()
        // Whatever the RtcUserId subtype, it is stored as an AgoraUserId built from its value.
        cachedMapping[uid] = RtcUserId.AgoraUserId(userId.value)
        mapping.emit(cachedMapping)
        partyRepositoryNotifications.onUserJoined(cachedMapping.getValue(uid))
    }

    /**
     * Removes only per-user entries. The cached UserInfo is kept, so a later onUserJoined for the
     * same uid can rebuild the participant.
     */
    private fun clearStatesForOfflineUser(uid: Int) {
        mapping.state.toMutableMap().let {
            it.remove(uid)
            mapping.emit(it)
        }
        remoteUsers.state.toMutableMap().let {
            it.remove(uid)
            remoteUsers.emit(it)
        }
        cachedAudioDidMute.remove(uid)
        cachedVideoDidMute.remove(uid)
    }

    /**
     * Resets everything keyed by remote uid. activeSpeakerId and the connection state are not
     * touched here.
     */
    private fun clearLocalStates() {
        mapping.emit(emptyMap())
        remoteUsers.emit(emptyMap())

        cachedRemoteUserInfo.clear()
        cachedAudioDidMute.clear()
        cachedVideoDidMute.clear()
    }

    /**
     * Only the three bad levels count as poor; every other value, including unknown or not yet
     * measured, counts as good.
     */
    private fun isQualityGood(qualityInt: Int) = when (qualityInt) {
        Constants.QUALITY_VBAD -> false
        Constants.QUALITY_BAD -> false
        Constants.QUALITY_DOWN -> false
        else -> true
    }
}
