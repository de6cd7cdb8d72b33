/*
 * Contract for emitting a join-party prompt and for subscribing to notification requests.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.tools.ListenerHandle

internal interface NotificationRepository {
    fun promptToJoinParty()
    fun listenToNotificationRequests(listener: (NotificationRequest) -> Unit): ListenerHandle
}
