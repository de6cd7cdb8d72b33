package live.bunch.bunchsdk.media.agora

import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.Observable

/**
 * A representation of a remote call participant.
 */
sealed interface RemoteVideoParticipant {
    /**
     * The identifier of the remote user
     */
    val id: Observable<RtcUserId>

    /**
     * Whether this user is the active speaker.
     * Note that this is not the measure of remote speech.
     */
    val isActiveSpeaker: Observable<Boolean>

    /**
     * Whether this user is speaking locally
     */
    val isSpeaking: Observable<Boolean>

    /**
     * Whether this user has a poor connection to their media server
     */
    val hasPoorConnection: Observable<Boolean>

    /**
     * Whether an Audio source is available for this participant
     */
    val isSendingAudio: Observable<Boolean>

    /**
     * Whether a Video source is available for this participant
     */
    val isSendingVideo: Observable<Boolean>

    /**
     * Observable signalling whether the first video frame is available from the remote participant
     */
    val isFirstVideoFrameAvailable: Observable<Boolean>

    /**
     * Observable signalling whether the mute icon should be displayed
     */
    val isMicrophoneEnabledLocally: Observable<Boolean>

    /**
     * Local control of this participant's incoming audio stream
     */
    fun setAudioEnabled(enabled: Boolean)
}
