/*
 * Contract with two lifecycle calls: start, and notice that the app is closing.
 */
package live.bunch.bunchsdk.repository

internal interface PartyMediaStateCoordinator {
    fun start()
    fun onAppClosing()
}
