/*
 * Wraps the Bunch SDK client for the Bunch callback layer. It initializes the client only when the
 * agora-core native library loads, and it turns overlay, subscribe, join, link and leave requests
 * into client calls. Every outcome is reported through Bunch callbacks. As the client delegate, it
 * also gets the SDK's party join and leave events, and it reports most successes from those events
 * rather than from completions. A restore-mode flag starts out true and is cleared only once join
 * is called. Until then, a party joined by the SDK itself is left at once and its leave is not
 * reported.
 */
package com.velsavio.bunch

import androidx.appcompat.app.AppCompatActivity
import com.velsavio.bunch.Bunch.BunchJoinResult
import com.velsavio.bunch.Bunch.BunchLeaveResult
import com.velsavio.bunch.Bunch.BunchLinkResult
import com.velsavio.bunch.Bunch.BunchOverlayState
import live.bunch.bunchsdk.BunchClient
import live.bunch.bunchsdk.BunchClientConfig
import live.bunch.bunchsdk.BunchClientDelegate
import live.bunch.bunchsdk.BunchOverlay
import live.bunch.bunchsdk.BunchParty
import live.bunch.bunchsdk.BunchPartyType
import live.bunch.bunchsdk.TerminalActionState

class BunchHelper : BunchClientDelegate {
    private val overlayDelegate = OverlayDelegate()
    /**
     * Cleared in join; while still true, the delegate callbacks below leave or ignore parties that
     * join did not start.
     */
    private var isInRestoreMode = true

    fun init(
        activity: AppCompatActivity,
        apiKey: String,
        gameId: String
    ) {
        // When the native library is missing, the client is never initialized and
        // Bunch.onInitialized is not called.
        if (!isAgoraCoreLibraryAvailable())
            return

        BunchClient.initialize(
            BunchClientConfig(
                apiKey,
                gameId = gameId,
                false,
                defaultOverlayState = BunchOverlay.BunchOverlayState.MINIMIZED
            ),
            activity,
            this
        ) { Bunch.onInitialized() }
    }

    fun isAgoraCoreLibraryAvailable(): Boolean {
        return try {
            // loadLibrary throws UnsatisfiedLinkError when the library cannot be found. It also
            // loads the library as a side effect of this check.
            System.loadLibrary("agora-core")
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
    }

    fun getOverlayState(): BunchOverlayState = EnumParser.parseOverlayState(
        BunchClient.instance.overlay.state
    )

    fun setOverlayState(bunchOverlayState: BunchOverlayState) {
        BunchClient.instance.overlay.state = EnumParser.parseBunchOverlayState(bunchOverlayState)
    }

    fun subscribeToParty(gameSessionId: String) {
        BunchClient.instance.subscribeToParty(gameSessionId)
    }

    fun unsubscribeFromParty() {
        BunchClient.instance.unsubscribeFromParty()
    }

    fun join(gameSessionId: String, username: String) {
        if (BunchClient.instance.user.isInParty) {
            Bunch.onBunchPartyJoined(BunchJoinResult.ALREADY_IN_PARTY_ERROR)
            return
        }

        // Completed is left out here because success is reported once, from
        // playerDidJoinBunchParty; cancel and error are reported through EnumParser.parseState.
        val completion: (TerminalActionState) -> Unit = { result: TerminalActionState ->
            if (result != TerminalActionState.Completed) {
                Bunch.onBunchPartyJoined(EnumParser.parseState(result))
            }
        }
        BunchClient.instance.user.setUserNameDefaultValue(username)
        val canJoinParty = BunchClient.instance.joinParty(gameSessionId, BunchPartyType.VOICE_AND_VIDEO, completion)
        // A false return from joinParty is reported the same way as already being in a party.
        if (!canJoinParty) {
            Bunch.onBunchPartyJoined(BunchJoinResult.ALREADY_IN_PARTY_ERROR)
        }
        // Set after joinParty whatever it returned, so later delegate join and leave events are
        // reported rather than undone.
        isInRestoreMode = false
    }

    fun link(gameSessionId: String) {
        val party = BunchClient.instance.party
        // The party is null when the user is in no party, which gives NOT_IN_PARTY_ERROR.
        // Relinking the current session gives SAME_PARTY_ERROR, and otherwise the link callback's
        // error decides between SUCCESS and EXTERNAL_ERROR.
        party?.let {
            if (it.gameSessionId != gameSessionId) {
                it.linkGameSessionId(gameSessionId) { e ->
                    Bunch.onBunchPartyLinked(if (e == null) BunchLinkResult.SUCCESS else BunchLinkResult.EXTERNAL_ERROR)
                }
            } else Bunch.onBunchPartyLinked(BunchLinkResult.SAME_PARTY_ERROR)
        } ?: Bunch.onBunchPartyLinked(BunchLinkResult.NOT_IN_PARTY_ERROR)
    }

    fun leave() {
        // The Elvis branch runs only when there is no party; a successful leave is reported later
        // by playerDidLeaveBunchParty.
        BunchClient.instance.party?.leave()
            ?: Bunch.onBunchPartyLeft(BunchLeaveResult.NOT_IN_PARTY_ERROR)
    }

    override fun joinGameSessionForBunch(sessionId: String) {}

    override fun playerDidJoinBunchParty(party: BunchParty) {
        if (isInRestoreMode) {
            // A party joined before any call to join is dropped at once and is not reported as
            // joined.
            leave()
            return
        }
        // The overlay listener is attached only while a joined party exists and is detached again
        // on leave.
        BunchClient.instance.overlay.stateListener = overlayDelegate
        Bunch.onBunchPartyJoined(BunchJoinResult.SUCCESS)
    }

    override fun startGameSessionForBunch(party: BunchParty) {}

    override fun playerDidLeaveBunchParty(party: BunchParty) {
        // Leaves during restore mode, including the one started just above, are not reported.
        if (isInRestoreMode) {
            return
        }
        Bunch.onBunchPartyLeft(BunchLeaveResult.SUCCESS)
        BunchClient.instance.overlay.stateListener = null
    }

    override fun anotherPlayerDidJoinBunchParty(userName: String) {
        Bunch.onBunchPartyAnotherPlayerJoined(userName)
    }
}
