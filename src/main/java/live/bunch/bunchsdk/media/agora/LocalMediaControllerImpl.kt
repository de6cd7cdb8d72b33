/*
 * Keeps the local camera and microphone of an Agora RtcEngine in step with user requests, granted
 * permissions and channel membership, and publishes each state through ListenerSubject
 * observables. Public setters work out the wanted recording state and pass it to setRecordVideo or
 * setRecordAudio, which enable or disable the engine device only when the acquired state must
 * change, but set the stream mute flag on every call. While in a channel and recording, a watchdog
 * on a single-thread scheduler re-applies the recording state on the main thread after a delay,
 * unless a first-frame callback cancels it first.
 */
package live.bunch.bunchsdk.media.agora

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import live.bunch.bunchsdk.tools.ListenerSubject

internal class LocalMediaControllerImpl(private val rtcEngine: RtcEngine, private val context: Context) :
    LocalMediaController {
    /**
     * Starts as true and is flipped only by switchCamera; the engine is never queried for the
     * actual facing.
     */
    override val usingFrontCamera = ListenerSubject(true)
    override val isCameraEnabled = ListenerSubject(true)
    override val isMicrophoneEnabled = ListenerSubject(true)
    override val hasPoorConnection = ListenerSubject(false)
    override val isSpeaking = ListenerSubject(false)
    override val isAllIncomingAudioMuted = ListenerSubject(false)
    override val isFirstVideoFrameAvailable = ListenerSubject(false)
    override val isCameraResourceAcquired = ListenerSubject(false)
    override val isMicrophoneResourceAcquired = ListenerSubject(false)
    override var mayStartRecordingFromBackground = false
        private set
    /**
     * Watchdog tasks run on restartService's thread, so their work is posted back to the main
     * looper through this handler.
     */
    private val mainHandler = Handler(context.mainLooper)
    private var recordAudio = false
    private var recordVideo = false
    private var previewingVideo = false
    private var isInChannel = false
    private var videoStreamPaused = false
    /**
     * Every assignment, null included, rebinds the local canvas with uid 0 in hidden render mode
     * and then re-evaluates recording, so preview starts or stops as a renderer appears or goes
     * away.
     */
    internal var renderer: View? = null
        set(value) {
            field = value
            rtcEngine.setupLocalVideo(VideoCanvas(value, Constants.RENDER_MODE_HIDDEN, 0))
            updateVideoRecordingState()
        }

    /**
     * While false, a stop request leaves an acquired device enabled and only mutes its stream;
     * init switches it on after the first setters have run.
     */
    private var releaseResourcesWhenMuted = false

    init {
        // Audio is enabled in the engine first, according to permission; setRecordAudio then calls
        // enableLocalAudio again only if the acquired state has to change.
        rtcEngine.enableLocalAudio(hasPermission(Manifest.permission.RECORD_AUDIO))
        setVideoEnabled(hasPermission(Manifest.permission.CAMERA))
        setMicrophoneEnabled(hasPermission(Manifest.permission.RECORD_AUDIO))
        releaseResourcesWhenMuted = true
    }

    /**
     * updateVideoRestart runs before the device toggle, so the watchdog follows the new
     * recordVideo value at once.
     */
    private fun setRecordVideo(value: Boolean) {
        recordVideo = value
        updateVideoRestart()
        // Acquire the camera resource when recording, release it when stopped if allowed
        if (isCameraResourceAcquired.state != recordVideo && (recordVideo || releaseResourcesWhenMuted)) {
            // Example: if the camera is acquired and a stop arrives with releaseResourcesWhenMuted
            // false, this block is skipped and the camera stays enabled; with it true, the camera
            // is disabled and false is emitted.
            isCameraResourceAcquired.emit(recordVideo)
            rtcEngine.enableLocalVideo(recordVideo)
        }
        // Runs even when the block above was skipped, so a kept-open camera still sends nothing.
        rtcEngine.muteLocalVideoStream(!recordVideo)
    }

    private fun setVideoStreamPaused(value: Boolean) {
        videoStreamPaused = value
        updateVideoRecordingState()
    }

    private fun setRecordAudio(value: Boolean) {
        recordAudio = value
        updateMicrophoneRestart()
        // Acquire the microphone resource when recording, release it when stopped if allowed
        if (isMicrophoneResourceAcquired.state != recordAudio && (recordAudio || releaseResourcesWhenMuted)) {
            isMicrophoneResourceAcquired.emit(recordAudio)
            rtcEngine.enableLocalAudio(recordAudio)
        }
        rtcEngine.muteLocalAudioStream(!recordAudio)
    }

    private fun setInChannel(value: Boolean) {
        isInChannel = value
        updateMicrophoneRestart()
        updateVideoRestart()
    }

    /**
     * The guard keeps repeated calls from sending duplicate startPreview or stopPreview requests
     * to the engine.
     */
    private fun setPreviewingVideo(value: Boolean) {
        if (previewingVideo != value) {
            previewingVideo = value
            if (value) {
                rtcEngine.startPreview()
            } else {
                rtcEngine.stopPreview()
            }
        }
    }

    private var restartMicrophoneTask: ScheduledFuture<*>? = null
    private var restartVideoTask: ScheduledFuture<*>? = null
    private val restartService = Executors.newSingleThreadScheduledExecutor()

    /**
     * A pending task is left alone rather than replaced, so repeated calls do not push back its
     * deadline; only an absent or finished task is scheduled again.
     */
    @Synchronized
    private fun updateMicrophoneRestart() {
        if (isInChannel && recordAudio) {
            if (restartMicrophoneTask == null || restartMicrophoneTask!!.isDone) {
                scheduleMicrophoneRestart()
            }
        } else {
            cancelMicrophoneRestart()
        }
    }

    @Synchronized
    private fun updateVideoRestart() {
        if (isInChannel && recordVideo) {
            // A first frame that has already arrived needs no restart
            if (isFirstVideoFrameAvailable.state) {
                // A frame that has already arrived re-emits true and cancels any pending video
                // watchdog.
                onFirstVideoFrameAvailable()
            } else {
                // Schedule the video restart
                if (restartVideoTask == null || restartVideoTask!!.isDone) {
                    scheduleVideoRestart()
                }
            }
        } else {
            cancelVideoRestart()
        }
    }

    @Synchronized
    private fun scheduleMicrophoneRestart() {
        val start = System.currentTimeMillis()
        // After RESTART_DELAY_MS (5000 ms) the current recordAudio is re-applied; this re-enters
        // updateMicrophoneRestart, which can schedule another check.
        restartMicrophoneTask = restartService.schedule({
            Log.w("LocalMediaController", "No audio frame published in ${System.currentTimeMillis() - start} ms, restarting microphone")
            mainHandler.post { setRecordAudio(recordAudio) }
        }, RESTART_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun scheduleVideoRestart() {
        val start = System.currentTimeMillis()
        restartVideoTask = restartService.schedule({
            Log.w("LocalMediaController", "No video frame published in ${System.currentTimeMillis() - start} ms, restarting camera")
            mainHandler.post { setRecordVideo(recordVideo) }
        }, RESTART_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun cancelMicrophoneRestart() {
        // cancel(false) does not interrupt a task that is already running, so such a task may
        // still post its re-apply.
        restartMicrophoneTask?.cancel(false)
        restartMicrophoneTask = null
    }

    @Synchronized
    private fun cancelVideoRestart() {
        restartVideoTask?.cancel(false)
        restartVideoTask = null
    }

    private fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    override fun switchCamera() {
        rtcEngine.switchCamera()
        usingFrontCamera.emit(!usingFrontCamera.state)
    }

    /**
     * Without CAMERA permission false is emitted, whatever was asked for; while no camera is
     * acquired, the first-frame flag is reset so the next start waits for a new frame.
     */
    override fun setVideoEnabled(enabled: Boolean) {
        isCameraEnabled.emit(enabled && hasPermission(Manifest.permission.CAMERA))
        if (!isCameraResourceAcquired.state) {
            isFirstVideoFrameAvailable.emit(false)
        }
        updateVideoRecordingState()
    }

    /**
     * recordVideo is updated first so the preview decision uses the new value; for example,
     * enabled, not paused and no renderer gives recording without preview.
     */
    private fun updateVideoRecordingState() {
        setRecordVideo(isCameraEnabled.state && !videoStreamPaused)
        setPreviewingVideo(recordVideo && renderer != null)
    }

    /**
     * Without RECORD_AUDIO permission the microphone is reported off, and speaking is cleared with
     * it.
     */
    override fun setMicrophoneEnabled(enabled: Boolean) {
        val enable = enabled && hasPermission(Manifest.permission.RECORD_AUDIO)
        isMicrophoneEnabled.emit(enable)
        if (!enable) {
            isSpeaking.emit(false)
        }
        setRecordAudio(enable)
    }

    internal fun setIsSpeaking(isSpeaking: Boolean) {
        this.isSpeaking.emit(isSpeaking)
    }

    internal fun setHasPoorConnection(hasPoorConnection: Boolean) {
        this.hasPoorConnection.emit(hasPoorConnection)
    }

    internal fun onFirstVideoFrameAvailable() {
        isFirstVideoFrameAvailable.emit(true)
        cancelVideoRestart()
    }

    internal fun onFirstAudioFramePublished() {
        cancelMicrophoneRestart()
    }

    /**
     * isInChannel is still false while the states are re-applied, so watchdogs start only when
     * setInChannel(true) runs last.
     */
    internal fun onChannelJoined() {
        // Will trigger a restart timer if the proper states are set
        setRecordVideo(recordVideo)
        setRecordAudio(recordAudio)
        setAllIncomingAudioMuted(isAllIncomingAudioMuted.state)
        setInChannel(true)
    }

    internal fun onChannelLeft() {
        // Cancels both watchdogs but leaves the devices and mute flags as they are.
        setInChannel(false)
    }

    override fun setPauseVideoStream(paused: Boolean) {
        setVideoStreamPaused(paused)
    }

    override fun setAllIncomingAudioMuted(muted: Boolean) {
        rtcEngine.muteAllRemoteAudioStreams(muted)
        isAllIncomingAudioMuted.emit(muted)
    }

    /**
     * Affects later stop requests only; a device that is already acquired is not released here.
     */
    override fun setReleaseResourcesWhenMuted(releaseWhenMuted: Boolean) {
        releaseResourcesWhenMuted = releaseWhenMuted
    }

    private companion object {
        @Deprecated("Use DiagnosticManager to detect and restart a non-functional microphone")
        const val RESTART_DELAY_MS = 5000L
    }

}
