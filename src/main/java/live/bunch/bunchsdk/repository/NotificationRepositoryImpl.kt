/*
 * Relays join prompts through one ListenerSubject seeded with null. promptToJoinParty emits
 * PromptToJoin, and listenToNotificationRequests registers listeners through notNull so that they
 * take a non-null NotificationRequest.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.notNull

internal class NotificationRepositoryImpl : NotificationRepository {
    private val notifications = ListenerSubject<NotificationRequest?>(null)

    override fun promptToJoinParty() = notifications.emit(NotificationRequest.PromptToJoin)
    override fun listenToNotificationRequests(listener: (NotificationRequest) -> Unit): ListenerHandle =
        notifications::addListener.notNull().invoke(listener)
}
