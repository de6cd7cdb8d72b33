/*
 * Asynchronous check whether restoring a party needs confirmation, plus confirm and deny calls.
 */
package live.bunch.bunchsdk.repository

internal interface PartyRestoreCoordinator {
    fun shouldAskConfirmationRestoreParty(onComplete: (Boolean) -> Unit)
    fun confirmRestoreParty()
    fun denyRestoreParty()
}
