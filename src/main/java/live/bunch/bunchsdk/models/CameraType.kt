/*
 * Enumerates camera choices: unspecified, front-facing or rear-facing.
 */
package live.bunch.bunchsdk.models

enum class CameraType {
    CAMERA_TYPE_UNSPECIFIED,
    CAMERA_TYPE_FRONT,
    CAMERA_TYPE_REAR
}
