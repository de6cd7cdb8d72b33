/*
 * Lists two system permissions, camera and microphone, as separate enum values.
 */
package live.bunch.bunchsdk.repository

enum class SystemPermission {
    CAMERA,
    MICROPHONE
}
