/*
 * Groups a party's microphone, camera and mute-others choices as read-only fields.
 */
package live.bunch.bunchsdk.models

data class PartyMediaSettings(
    val micDisabled: Boolean,
    val cameraDisabled: Boolean,
    val cameraType: CameraType,
    val muteOthers: Boolean
)
