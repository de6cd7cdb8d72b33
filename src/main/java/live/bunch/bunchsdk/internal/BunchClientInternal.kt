/*
 * Tracks the SDK's party state and runs the join flows that start from deeplinks, direct join
 * requests and join prompts. Initialization is signalled only after deeplink handling has settled
 * and, for a signed-in player, party restore has resolved. Repository listeners feed the `party`
 * setter, which reports joins and leaves to the delegate. Each join flow stores a reserved party
 * state on the repository, then branches on auth state. At most one join completion callback is
 * pending at a time, and `cleanup` releases the listeners that `init` registers.
 */
package live.bunch.bunchsdk.internal

import live.bunch.bunchsdk.BunchClientConfig
import live.bunch.bunchsdk.BunchClientDelegate
import live.bunch.bunchsdk.BunchParty
import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.BunchUser
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.metrics.PartyStartSource
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.models.ReservePartyStateModel
import live.bunch.bunchsdk.models.UserPublicProfile
import live.bunch.bunchsdk.networking.models.RawDeepLink
import live.bunch.bunchsdk.platform.Navigator
import live.bunch.bunchsdk.repository.AccountRepository
import live.bunch.bunchsdk.repository.AuthState
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.DeeplinkSink
import live.bunch.bunchsdk.repository.NotificationRepository
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.repository.SessionRepository
import live.bunch.bunchsdk.repository.reservedPartyState
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.ListenerUtils
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.viewmodel.OverlayViewModel

/**
 * Acts as the PartyJoiner through `completeJoinParty` and `joinParty`.
 */
internal class BunchClientInternal (
    internal val config: BunchClientConfig,
    private val delegate: BunchClientDelegate,
    private val deeplinkSink: DeeplinkSink,
    private val deeplinkRepository: DeeplinkRepository,
    private val accountRepository: AccountRepository,
    private val partyRepository: PartyRepository,
    private val sessionRepository: SessionRepository,
    private val notificationRepository: NotificationRepository,
    private val sessionManager: SessionManager,
    private val navigator: Navigator,
    private val bunchUserInternal: BunchUserInternal,
    private val onInitialized: () -> Unit
) : PartyJoiner {

    var party: BunchParty? = null
        /**
         * Cleans up the old party before any delegate call. Replacing one party with another
         * reports only the join of the new one, and setting null when already null triggers no
         * callback.
         */
        internal set(value) {
            field?.cleanup()
            if (value != null) {
                delegate.playerDidJoinBunchParty(value)
            } else {
                field?.let {
                    // The leave callback receives the previous party, because `field` is not
                    // reassigned until after this branch.
                    delegate.playerDidLeaveBunchParty(it)
                }
            }
            field = value
        }

    private val lifecycle = DisposeBag()
    val bunchUser = BunchUser(sessionManager, navigator, bunchUserInternal)
    /**
     * Starts as null. `finishHandleDeeplink` emits Unit on it, which releases listeners waiting in
     * `deeplinkResolvedListener` for a real deeplink to be handled.
     */
    private val onDeeplinkHandled: ListenerSubject<Unit?> = ListenerSubject(null)
    /**
     * Resolves immediately when the repository reports no deeplink. Otherwise it waits until
     * `finishHandleDeeplink` has run. The returned add-listener function is made single-shot with
     * `toSingle`.
     */
    private fun deeplinkResolvedListener(): ((Unit) -> Unit) -> ListenerHandle {
        val subject: ListenerSubject<Unit?> = ListenerSubject(null)
        deeplinkRepository.addDeeplinkListener(1500) { deeplink ->
            if (deeplink != null) {
                onDeeplinkHandled::addListener.notNull().invoke {
                    subject.emit(Unit)
                }
            } else {
                subject.emit(Unit)
            }
        }
        return subject::addListener.notNull().map { }.toSingle()
    }

    private fun initializeListener(): ListenerHandle {
        // `onInitialized` runs once both inputs have emitted: deeplink resolution, and auth state
        // (plus party restore when signed in).
        return ListenerUtils.combineLatest(
            deeplinkResolvedListener(),
            // tells us when we know if the player is logged in or not.
            (ListenerSubject<Unit?>(null).also { subject ->
                // a signed-in player also has to wait for the party restore to resolve
                sessionManager::addAuthStateListener.toSingle().invoke { (state, _) ->
                    if (state == AuthState.None) {
                        subject.emit(Unit)
                    } else {
                        // For any auth state other than None, initialization also waits for the
                        // party restore result.
                        partyRepository::addPartyRestoreResolvedListener.toSingle().invoke {
                            subject.emit(Unit)
                        }
                    }
                }
            })::addListener.notNull()
        ) { _: Unit, _: Unit ->
            onInitialized()
        }
    }

    init {
        // Registered first so initialization tracking is active before the party listeners fire.
        initializeListener().disposedBy(lifecycle)
        partyRepository::addPartyUpdateListener.invoke { party ->
            if (this.party != null && party == null) {
                this.party = null
                bunchUser.party = null
            }
        }.disposedBy(lifecycle)
        // Each joined party gets a fresh BunchParty shared by the client and the public user
        // object. The setter cleans up the previous one.
        partyRepository::addPartyJoinedListener.notNull().invoke { party ->
            val bunchParty = BunchParty(partyRepository, party.details.id, party.details.partyMode.toBunchPartyType())
            this.party = bunchParty
            bunchUser.party = bunchParty
        }.disposedBy(lifecycle)

        // Captured state for the closure below. Only players absent from the previous emission are
        // announced.
        var playersWhoHaveJoined: Set<UserPublicProfile> = emptySet()
        sessionRepository::addReservedPartyPublicProfileListener.notNull().invoke { players ->
            val newPlayers = players.minus(playersWhoHaveJoined)

            // The set is replaced on each emission. If the previous set was {A, B} and the new
            // list is [B, C], only C is announced; if A later reappears, A is announced again.
            playersWhoHaveJoined = players.toSet()

            for (player in newPlayers) {
                delegate.anotherPlayerDidJoinBunchParty(player.displayName.value)
            }
        }.disposedBy(lifecycle)
    }

    /**
     * Holds the caller's completion for the one join in progress. `joinParty` refuses to start
     * while it is non-null.
     */
    override var completeJoinParty: ((TerminalActionState) -> Unit)? = null
    /**
     * Set by `subscribeToParty` and cleared by `unsubscribeFromParty`. `joinParty` checks it so
     * reservation updates the user subscribed to are not stopped.
     */
    internal var isUserSubscribingToParty = false

    private fun finishHandleDeeplink(
        sessionId: GameSessionId?,
        isAcquiringBunchAuth: Boolean,
        isUpgradingAuth: Boolean,
        error: Exception?
    ) {
        // Emitted before the error check, so initialization can finish even when the guest upgrade
        // failed.
        onDeeplinkHandled.emit(Unit)

        if (error != null) {
            navigator.showError("Failed to upgrade guest account", error)
            return
        }

        // Registered before any restore or join call below, so it catches the next party update.
        // With no session id, a new game session is started and the join is reported; with one,
        // the existing game session is joined.
        partyRepository::addPartyUpdateListener.notNull().toSingle().invoke { party ->
            val bunchParty = BunchParty(partyRepository, party.details.id, party.details.partyMode.toBunchPartyType())
            if (sessionId == null) {
                delegate.startGameSessionForBunch(bunchParty)
                partyRepository.onPartyJoined(party)
            } else {
                delegate.joinGameSessionForBunch(sessionId.value)
            }

            navigator.navigateToOverlay(
                OverlayViewModel.NavArgs(
                    initialVisibilityState = config.defaultOverlayState.toInternalOverlayState(),
                    shouldAskToConfirmToJoin = true,
                    partyStartSource = PartyStartSource.FOREGROUNDED
                )
            ) {
                // Empty callback.
            }
        }

        // Without a session id nothing more happens here. With one: upgrading auth restores the
        // party, acquiring auth without upgrading joins the reserved party, and otherwise the join
        // is treated as already successful.
        if (sessionId != null) {
            if (isAcquiringBunchAuth) {
                if (isUpgradingAuth) {
                    // A null result means the restore succeeded, so the overlay opens; any
                    // exception is shown instead.
                    partyRepository.restoreParty {
                        if (it == null) {
                            navigator.navigateToOverlay(
                                OverlayViewModel.NavArgs(
                                    initialVisibilityState = config.defaultOverlayState.toInternalOverlayState(),
                                    shouldAskToConfirmToJoin = true,
                                    partyStartSource = PartyStartSource.FOREGROUNDED
                                )
                            ) {
                                // Empty callback.
                            }
                        } else {
                            navigator.showError("Failed to restore party", it)
                        }
                    }
                } else {
                    // Reuses the mode of any reserved party already stored, falling back to
                    // VOICE_AND_VIDEO.
                    partyRepository.joinReservedParty(
                        ReservePartyStateModel(
                            gameSessionId = sessionId,
                            partyMode = partyRepository.reservedPartyState?.partyMode
                                ?: PartyMode.VOICE_AND_VIDEO,
                            hasStartedReservePartyFlow = false
                        )
                    ) { error ->
                        handlePartyJoinedResult(error)
                    }
                }
            } else {
                handlePartyJoinedResult(null)
            }
        }
    }

    /**
     * Returns the sink's result at once, while the work below finishes asynchronously. Deeplinks
     * without a `bunchGameToken` query value are only passed to the sink.
     */
    fun handleDeeplink(rawDeeplink: RawDeepLink): Boolean {
        val isSuccessful = deeplinkSink.onHandleDeeplink(rawDeeplink)
        val bunchGameToken = rawDeeplink.query["bunchGameToken"]?.let { BunchGameToken(it) }
        val gameSessionId = rawDeeplink.query["sessionId"]?.let { GameSessionId(it) }
        val isAcquiringBunchAuth = rawDeeplink.path.contains("authenticateGameSession")

        if (bunchGameToken != null) {
            // The account id is read before `authenticateUser`, so the guest's id is what gets
            // passed to the upgrade.
            sessionManager::addAuthStateListener.toSingle().invoke { (state, guestAuth) ->
                val accountId = sessionManager.accountId
                sessionManager.authenticateUser(bunchGameToken)

                // Upgrading needs all three: a Guest state, a guest token and an account id. Any
                // other combination goes straight to finishing.
                if (state == AuthState.Guest && guestAuth != null && accountId != null) {
                    accountRepository.upgradeGuestAccountToBunch(
                        fullBunchAcountBunchGameToken = bunchGameToken,
                        guestBunchGameToken = guestAuth,
                        guestAccountId = accountId,
                        keepGuestParty = isAcquiringBunchAuth
                    ) { error ->
                        finishHandleDeeplink(
                            sessionId = gameSessionId,
                            isAcquiringBunchAuth = isAcquiringBunchAuth,
                            isUpgradingAuth = true,
                            error = error
                        )
                    }
                } else {
                    finishHandleDeeplink(
                        sessionId = gameSessionId,
                        isAcquiringBunchAuth = isAcquiringBunchAuth,
                        isUpgradingAuth = false,
                        error = null
                    )
                }
            }
        }

        return isSuccessful
    }

    override fun joinParty(
        sessionId: String,
        type: BunchPartyType,
        hostName: DisplayName?,
        onComplete: (TerminalActionState) -> Unit
    ): Boolean {
        // Check and set share one lock, so of two concurrent calls only one can install its
        // callback; the other returns false.
        synchronized(this) {
            if (party != null || completeJoinParty != null) {
                return false
            }
            completeJoinParty = onComplete
        }

        val model = ReservePartyStateModel(
            gameSessionId = GameSessionId(sessionId),
            partyMode = type.toModel(),
            hasStartedReservePartyFlow = true
        )

        // Stored on the repository, where `finishHandleDeeplink` can later read its party mode.
        partyRepository.reservedPartyState = model

        // Only the first auth state is used. Signed-in players join directly. Players with no auth
        // get the guest start screen, whose result completes the join.
        sessionManager::addAuthStateListener.toSingle().invoke { (authState) ->
            if (authState != AuthState.None) {
                if (!isUserSubscribingToParty) {
                    stopSessionUpdates()
                }
                partyRepository.joinReservedParty(model) { error ->
                    handlePartyJoinedResult(error)
                }
            } else {
                if (config.showBuiltInJoinPartyDialog) {
                    subscribeToParty(model.gameSessionId.value)
                }
                navigator.navigateToGuestStart(
                    hostName,
                    bunchUserInternal.userNameDefaultValue
                ) {
                    doCompleteJoinParty(it)
                }
            }
        }
        // True means the flow started, not that a party was joined.
        return true
    }

    private fun stopSessionUpdates() {
        sessionRepository.stopPartyReservationUpdates {
            error ->
            if (error != null) {
                navigator.showError("Failed to stop party reservation updates", error)
            }
        }
    }

    private fun doCompleteJoinParty(terminalActionState: TerminalActionState) {
        // Cleared before invoking, so the callback can start another join and cannot fire twice.
        val prevFn = completeJoinParty
        completeJoinParty = null
        prevFn?.invoke(terminalActionState)
    }

    /**
     * On success, waits for the next party update, reports the join, opens the overlay, and
     * completes with Completed only when the overlay callback runs. A full party shows its own
     * screen; any other error is displayed. Both failure paths complete with Error.
     */
    private fun handlePartyJoinedResult(error: Exception?) {
        if (error == null) {
            partyRepository::addPartyUpdateListener.notNull().toSingle().invoke { party ->
                partyRepository.onPartyJoined(party)
                navigator.navigateToOverlay(
                    OverlayViewModel.NavArgs(
                        initialVisibilityState = config.defaultOverlayState.toInternalOverlayState(),
                        shouldAskToConfirmToJoin = true,
                        partyStartSource = PartyStartSource.FOREGROUNDED
                    )
                ) {
                    doCompleteJoinParty(TerminalActionState.Completed)
                }
            }
        } else if (error is PartyRepository.Error.PartyFullException) {
            navigator.navigateToPartyFull()
            doCompleteJoinParty(TerminalActionState.Error)
        } else {
            navigator.showError("Failed to join party", error)
            doCompleteJoinParty(TerminalActionState.Error)
        }
    }

    fun promptToJoinParty(sessionId: String, type: BunchPartyType): Boolean {
        // Unlike `joinParty`, this checks only for an existing party and does not set
        // `completeJoinParty`, so a prompt can be raised while a join is pending.
        synchronized(this) {
            if (party != null) {
                return false
            }
        }

        // Marked as not yet started, in contrast to the true value set by `joinParty`.
        val model = ReservePartyStateModel(
            gameSessionId = GameSessionId(sessionId),
            partyMode = type.toModel(),
            hasStartedReservePartyFlow = false
        )

        partyRepository.reservedPartyState = model

        if (config.showBuiltInJoinPartyDialog) {
            subscribeToParty(model.gameSessionId.value)
        }

        notificationRepository.promptToJoinParty()
        return true
    }

    fun subscribeToParty(sessionId: String) {
        // Set before the request, so a `joinParty` running meanwhile already leaves these updates
        // running.
        isUserSubscribingToParty = true
        sessionRepository.startPartyReservationUpdates(
            gameKey = GameKey(config.gameId),
            gameSessionId = GameSessionId(sessionId)
        ) {
            if (it != null) {
                navigator.showError("Failed to start party reservation updates", it)
            }
        }
    }

    fun unsubscribeFromParty() {
        // Clears the flag and always calls stop, even if no subscription was started.
        isUserSubscribingToParty = false
        stopSessionUpdates()
    }

    fun cleanup() {
        // Only releases the init listeners. The current party and any reservation updates are left
        // as they are.
        lifecycle.clear()
    }
}
