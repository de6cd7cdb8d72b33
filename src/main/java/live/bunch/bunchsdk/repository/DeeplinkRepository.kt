/*
 * Declares deep-link operations: listening for incoming raw deep links, building a Bunch
 * authentication URL, checking whether Bunch is installed, and producing party links either
 * directly or asynchronously through a callback.
 */
package live.bunch.bunchsdk.repository

import java.net.URL
import java.util.Timer
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.networking.models.RawDeepLink
import live.bunch.bunchsdk.tools.ListenerHandle

internal interface DeeplinkRepository {
    /**
     * A link to a party on the Bunch website.
     */
    data class PartyLink(val websiteLink: String)

    fun addDeeplinkListener(
        timeout: Long = 0L,
        listener: (RawDeepLink?) -> Unit
    ): ListenerHandle

    /**
     * Settable, so the source of Timer instances can be replaced.
     */
    var createTimer: () -> Timer

    /**
     * Builds the URL to authenticate through Bunch.
     */
    fun authenticateThroughBunch(gameSessionId: GameSessionId): URL

    fun hasBunchInstalled(): Boolean

    fun createLink(partyId: PartyDetails.PartyId): PartyLink?

    fun generatePartyLink(
        partyCode: PartyDetails.PartyCode,
        onCompleted: (URL?, Throwable?) -> Unit
    )
}
