/*
 * The view model keeps a queue of in-app notifications and fills it from four listeners registered
 * in init: reserved-party host profiles, notification requests, auth-state changes, and a combined
 * party, profile and auth stream that detects a new display name. Every enqueue goes through
 * queueNotification, which also reports a shown metric when a tracker exists. The UI acts on the
 * head of the queue through onActionButtonTapped, onNotificationDismissed or
 * onNotificationTimeout. Each of these removes the first item and reports a dismissal with its own
 * reason. All listeners share one DisposeBag, which cleanup clears.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.internal.PartyJoiner
import live.bunch.bunchsdk.internal.toBunchPartyType
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.NotificationMetricsModelImpl
import live.bunch.bunchsdk.models.UserPublicProfile
import live.bunch.bunchsdk.repository.AuthState
import live.bunch.bunchsdk.repository.NotificationRepository
import live.bunch.bunchsdk.repository.NotificationRequest
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.repository.SessionRepository
import live.bunch.bunchsdk.repository.reservedPartyState
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.ListenerUtils
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModel.NavArgs
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModel.Notification
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModel.State
import ly.iterative.itly.NotificationsNotificationDismissed

internal class InAppNotificationsViewModelImpl(
    navArgs: NavArgs,
    internal val partyRepository: PartyRepository,
    private val sessionManager: SessionManager,
    private val sessionRepository: SessionRepository,
    private val notificationRepository: NotificationRepository,
    private val partyJoiner: PartyJoiner,
    private val metricsTracker: MetricsTracker? = null,
    private val gameKey: String
) :
    BaseViewModel<NavArgs, State>(navArgs),
    InAppNotificationsViewModel {

    /**
     * Holds all four listener registrations from init, so clearing it detaches them together.
     */
    private val lifecycle = DisposeBag()

    // Internal state, declared before init, whose first callback may already set it
    private var hasReceivedFirstReservedPartyStatusUpdate = false

    /**
     * This is null when no tracker was passed, so every metrics call below is skipped through the
     * safe call. Lazy builds it at most once.
     */
    private val metricsModel by lazy {
        metricsTracker?.let { NotificationMetricsModelImpl(it) }
    }

    init {
        // Queues at most one JoinExistingParty notification. Once the flag is set, later profile
        // updates are ignored. The host is taken as the first user in the list.
        sessionRepository::addReservedPartyPublicProfileListener.notNull()({ users: List<UserPublicProfile> ->
            if (!hasReceivedFirstReservedPartyStatusUpdate) {
                val reservedPartyState = partyRepository.reservedPartyState
                val hostUserPublicProfile = users.firstOrNull()

                // If the state is missing, the reserve flow has already started, or the list is
                // empty, the flag stays false. A later update can then still queue the
                // notification.
                if (reservedPartyState != null && !reservedPartyState.hasStartedReservePartyFlow && hostUserPublicProfile != null) {
                    hasReceivedFirstReservedPartyStatusUpdate = true
                    updateState {
                        it.queueNotification(
                            Notification.JoinExistingParty(
                                reservedPartyState,
                                hostUserPublicProfile
                            )
                        )
                    }
                }
            }
        }).disposedBy(lifecycle)

        notificationRepository.listenToNotificationRequests { notification ->
            updateState {
                when (notification) {
                    // This requires reservedPartyState to be non-null whenever a PromptToJoin
                    // request arrives.
                    NotificationRequest.PromptToJoin -> {
                        it.queueNotification(
                            Notification.PromptToJoin(
                                partyRepository.reservedPartyState!!
                            )
                        )
                    }
                }
            }
        }.disposedBy(lifecycle)

        // Only the Guest state is recorded, and nothing here resets the flag. It later decides
        // between BunchAccountLinked and SignedIn.
        sessionManager.addAuthStateListener { (authState, _) ->
            when (authState) {
                AuthState.Guest ->
                    updateState { it.copy(wasEverAuthedAsGuest = true) }
                else -> { /* no-op */ }
            }
        }.disposedBy(lifecycle)

        // If the display name has changed, queue a notification
        ListenerUtils.combineLatest(
            partyRepository::addPartyUpdateListener.notNull(),
            partyRepository::addUserProfileListener.map { it.associateBy { user -> user.accountId } },
            sessionManager::addAuthStateListener
        ) { party, profiles, authAndTokenState ->
            val (authState) = authAndTokenState
            // Only update when authed with Bunch
            if (authState == AuthState.BunchAuthed) {
                updateState {
                    // A missing profile or name becomes empty, which the blank check below
                    // ignores.
                    val currentProfileDisplayName = profiles[party.accountId]
                        ?.displayName
                        ?.value
                        .orEmpty()

                    val lastSeenDisplayName = it.displayName

                    // The stored name is updated even when nothing is queued, so the same name
                    // does not trigger a second notification.
                    var state = it.copy(displayName = currentProfileDisplayName)

                    // For example, a stored "Ann" and a new "Bo" queue a notification. A second
                    // "Bo", or a blank name, does not.
                    if (lastSeenDisplayName != currentProfileDisplayName && !currentProfileDisplayName.isBlank()) {
                        if (it.wasEverAuthedAsGuest) {
                            // BunchAccountLinked is not added again while one is still queued.
                            // SignedIn, by contrast, is queued for each new name.
                            if (!state.notificationQueue.contains(Notification.BunchAccountLinked)) {
                                state = state.queueNotification(Notification.BunchAccountLinked)
                            }
                        } else {
                            state = state.queueNotification(
                                Notification.SignedIn(
                                    currentProfileDisplayName
                                )
                            )
                        }
                    }

                    state
                }
            }
        }
            .disposedBy(lifecycle)
    }

    override val defaultState: State
        get() {
            return State()
        }

    /**
     * Appends to the tail, so notifications are shown in arrival order. The shown metric is
     * recorded at enqueue time.
     */
    private fun State.queueNotification(notification: Notification): State {
        metricsModel?.onNotificationShown(notification.metricsName, notification.id, gameKey)
        return this.copy(notificationQueue = notificationQueue + notification)
    }

    /**
     * Returns the removed head (null on an empty queue) and the remaining list. The state itself
     * is unchanged until the caller copies the list in.
     */
    private fun State.dequeueNotification(): Pair<Notification?, List<Notification>> {
        val notifications = notificationQueue.toMutableList()
        val notificationRemoved = notifications.removeFirstOrNull()
        return Pair(notificationRemoved, notifications)
    }

    /**
     * The action uses the tapped notification, but the dequeue at the end removes the queue head.
     * This method therefore expects the tapped notification to be first.
     */
    override fun onActionButtonTapped(notification: Notification) {
        when (notification) {
            is Notification.JoinExistingParty -> partyJoiner.joinParty(
                notification.reservePartyState.gameSessionId.value,
                notification.reservePartyState.partyMode.toBunchPartyType(),
                notification.hostProfile.displayName
            ) {
                partyJoiner.completeJoinParty?.invoke(it)
            }
            is Notification.PromptToJoin -> {
                // joinParty returns a Boolean here. Only when it is true are queued
                // JoinExistingParty notifications removed.
                if (
                    partyJoiner.joinParty(
                        notification.reservePartyState.gameSessionId.value,
                        notification.reservePartyState.partyMode.toBunchPartyType(),
                        null
                    ) { partyJoiner.completeJoinParty?.invoke(it) }
                ) {
                    updateState {
                        it.copy(
                            notificationQueue = it.notificationQueue.filter { n ->
                                n !is Notification.JoinExistingParty
                            }
                        )
                    }
                }
            }
            is Notification.SignedIn -> {}
            Notification.BunchAccountLinked -> {}
        }

        // The metric describes the tapped notification, not the item that is dequeued below.
        metricsModel?.onNotificationDismissed(
            notification.metricsName,
            notification.id,
            gameKey,
            resolution = NotificationsNotificationDismissed.DismissReason.ACTIONBUTTONTAPPED
        )

        // This runs after the filter above, so after a successful PromptToJoin the head is taken
        // from the filtered queue.
        updateState { it.copy(notificationQueue = it.dequeueNotification().second) }
    }

    override fun onNotificationDismissed() {
        updateState {
            // On an empty queue nothing is reported and the queue stays empty.
            val (notification, queue) = it.dequeueNotification()
            notification?.let {
                metricsModel?.onNotificationDismissed(
                    it.metricsName,
                    it.id,
                    gameKey,
                    resolution = NotificationsNotificationDismissed.DismissReason.USERDISMISSED
                )
            }
            it.copy(notificationQueue = queue)
        }
    }

    override fun onNotificationTimeout() {
        updateState {
            // Works like dismissal but reports the TIMEOUT reason.
            val (notification, queue) = it.dequeueNotification()
            notification?.let {
                metricsModel?.onNotificationDismissed(
                    it.metricsName,
                    it.id,
                    gameKey,
                    resolution = NotificationsNotificationDismissed.DismissReason.TIMEOUT
                )
            }
            it.copy(notificationQueue = queue)
        }
    }

    override fun cleanup() {
        super.cleanup()
        // Detaches every listener registered in init, so no later callback can update state.
        lifecycle.clear()
    }

}
