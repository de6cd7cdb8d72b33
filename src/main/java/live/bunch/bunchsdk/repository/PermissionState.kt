/*
 * Permission status: granted, denied, or UNKNOWN when neither is established.
 */
package live.bunch.bunchsdk.repository

enum class PermissionState {
    UNKNOWN, GRANTED, DENIED
}
