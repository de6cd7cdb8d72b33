/*
 * Asks the system for a set of permissions.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.repository.SystemPermission

internal interface PermissionsHelper {
    fun requestPermissions(permissions: Set<SystemPermission>)
}
