/*
 * Holds the observable state of one remote participant, updated through internal setters. A
 * one-shot timer started at construction marks the first video frame available after 1000 ms if no
 * frame callback arrives sooner. The frame callback, or a report that video stopped, cancels that
 * timer. Incoming audio control does nothing here.
 */
package live.bunch.bunchsdk.media.agora

import java.util.Timer
import java.util.TimerTask
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.Observable

internal class RemoteVideoParticipantImpl(
    override val id: Observable<RtcUserId>,
    override val isActiveSpeaker: Observable<Boolean>
) : RemoteVideoParticipant {
    override fun setAudioEnabled(enabled: Boolean) {
        // No-op
    }

    override val hasPoorConnection = ListenerSubject(false)
    override val isSendingAudio = ListenerSubject(true)
    override val isSendingVideo = ListenerSubject(true)
    override val isFirstVideoFrameAvailable = ListenerSubject(false)
    /**
     * The timer fires once on its own thread; setting the field to null after cancelling makes
     * later cancels harmless.
     */
    private var firstFrameTimeoutTimer: Timer? = Timer().apply {
        schedule(object : TimerTask() {
            override fun run() {
                onFirstVideoFrameAvailable()
            }
        }, 1000)
    }

    override val isSpeaking = ListenerSubject(false)
    override val isMicrophoneEnabledLocally: Observable<Boolean> = ListenerSubject(true)


    private fun cancelFirstVideoFrameTimer() {
        firstFrameTimeoutTimer?.cancel()
        firstFrameTimeoutTimer = null
    }

    internal fun isSendingAudio(sendingAudio: Boolean) {
        isSendingAudio.emit(sendingAudio)
        if (!sendingAudio) {
            isSpeaking.emit(false)
        }
    }

    /**
     * Once video stops, the timer is gone for good, so a later true can come only from
     * onFirstVideoFrameAvailable.
     */
    internal fun isSendingVideo(sendingVideo: Boolean) {
        isSendingVideo.emit(sendingVideo)
        if (!sendingVideo) {
            cancelFirstVideoFrameTimer()
            isFirstVideoFrameAvailable.emit(false)
        }
    }

    internal fun setIsSpeaking(isSpeaking: Boolean) {
        this.isSpeaking.emit(isSpeaking)
    }

    internal fun setHasPoorConnection(hasPoorConnection: Boolean) {
        this.hasPoorConnection.emit(hasPoorConnection)
    }

    internal fun onFirstVideoFrameAvailable() {
        cancelFirstVideoFrameTimer()
        isFirstVideoFrameAvailable.emit(true)
    }
}
