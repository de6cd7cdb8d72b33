/*
 * Closed set of permissions; ShareOnlineStatus records whether online status is shared.
 */
package live.bunch.bunchsdk.models

sealed class Permission {
    data class ShareOnlineStatus(val isShared: Boolean) : Permission()
}
