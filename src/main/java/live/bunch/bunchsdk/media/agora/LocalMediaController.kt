package live.bunch.bunchsdk.media.agora

import live.bunch.bunchsdk.tools.Observable

/**
 * An interface through which the user controls the local media devices
 */
interface LocalMediaController {
    /**
     * Observable indicating whether the user is using a poor connection to the media server
     */
    val hasPoorConnection: Observable<Boolean>

    /**
     * Observable indicating whether the user is using the front-facing or rear-facing camera
     */
    val usingFrontCamera: Observable<Boolean>

    /**
     * Observable indicating whether all audio streams from other participants are muted
     */
    val isAllIncomingAudioMuted: Observable<Boolean>

    /**
     * Observable indicating whether the local camera is enabled in the WebRTC session
     */
    val isCameraEnabled: Observable<Boolean>

    /**
     * Observable indicating whether the local camera resource has been acquired and is currently in use in the WebRTC session
     */
    val isCameraResourceAcquired: Observable<Boolean>

    /**
     * Observable indicating whether the local microphone is enabled in the WebRTC session
     */
    val isMicrophoneEnabled: Observable<Boolean>

    /**
     * Observable indicating whether the local microphone resource has been acquired and is currently in use in the WebRTC session
     */
    val isMicrophoneResourceAcquired: Observable<Boolean>

    /**
     * Observable indicating whether the user is currently speaking into their microphone
     */
    val isSpeaking: Observable<Boolean>

    /**
     * Observable whether the user has published the first frame of video from their camera
     */
    val isFirstVideoFrameAvailable: Observable<Boolean>

    /**
     * An indication as to whether the app may start video recording from the background
     */
    val mayStartRecordingFromBackground: Boolean

    /**
     * A function to switch between the front-facing and rear-facing cameras
     */
    fun switchCamera()

    /**
     * Enable or disable the local camera
     */
    fun setVideoEnabled(enabled: Boolean)

    /**
     * Enable or disable the local microphone
     */
    fun setMicrophoneEnabled(enabled: Boolean)

    /**
     * Enable or disable the local video stream
     */
    fun setPauseVideoStream(paused: Boolean)

    /**
     * Enable or disable all incoming audio streams
     */
    fun setAllIncomingAudioMuted(muted: Boolean)

    /**
     * Enable or disable virtual hangups when microphone and camera enable consent states are toggled
     */
    fun setReleaseResourcesWhenMuted(releaseWhenMuted: Boolean)
}
