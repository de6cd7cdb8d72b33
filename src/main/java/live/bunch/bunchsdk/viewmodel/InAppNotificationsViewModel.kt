/*
 * Contract for in-app notifications. State holds a display name, a guest flag and a notification
 * queue, and the handlers report timeouts, dismissals and action taps.
 */
package live.bunch.bunchsdk.viewmodel

import java.util.UUID
import live.bunch.bunchsdk.models.ReservePartyStateModel
import live.bunch.bunchsdk.models.UserPublicProfile

internal interface InAppNotificationsViewModel :
    ViewModel<InAppNotificationsViewModel.NavArgs, InAppNotificationsViewModel.State> {

    data class State(
        val displayName: String? = null,
        val wasEverAuthedAsGuest: Boolean = false,
        val notificationQueue: List<Notification> = emptyList()
    )

    class NavArgs

    fun onNotificationTimeout()
    fun onNotificationDismissed()
    fun onActionButtonTapped(notification: Notification)

    /**
     * Each instance gets a random id when it is built, and data subclasses leave that id out of
     * equality, so equal notifications can still differ by id.
     */
    sealed class Notification(val id: UUID = UUID.randomUUID(), val metricsName: String) {
        // Singleton object, so its id is generated once and shared by every use.
        object BunchAccountLinked: Notification(metricsName = "accountLinked")
        data class SignedIn(val displayName: String): Notification(metricsName = "signedInPill")
        data class PromptToJoin(val reservePartyState: ReservePartyStateModel): Notification(metricsName = "startParty")
        data class JoinExistingParty(val reservePartyState: ReservePartyStateModel, val hostProfile: UserPublicProfile): Notification(metricsName = "joinParty")
    }
}
