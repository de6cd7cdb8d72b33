/*
 * Lists camera kinds: front, rear, or an unspecified value.
 */
package live.bunch.bunchsdk.networking.models

enum class CameraType {
  CAMERA_TYPE_UNSPECIFIED,
  CAMERA_TYPE_FRONT,
  CAMERA_TYPE_REAR
}
