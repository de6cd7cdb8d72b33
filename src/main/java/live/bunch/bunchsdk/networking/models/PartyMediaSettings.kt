/*
 * Media settings for a party; all four fields are non-null and required in JSON.
 */
package live.bunch.bunchsdk.networking.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PartyMediaSettings(
    val micDisabled: Boolean,
    val cameraDisabled: Boolean,
    val cameraType: CameraType,
    val muteOthers: Boolean
)
