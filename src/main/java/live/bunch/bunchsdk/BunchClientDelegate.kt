package live.bunch.bunchsdk

/**
 * All the methods that game team has access to, for handling UI and user state.
 */
interface BunchClientDelegate {

    /**
     * Called if another party member has joined the party.
     *
     * @param userName A BunchUser username
     */
    fun anotherPlayerDidJoinBunchParty(userName: String)

    /**
     * Called when Bunch SDK needs to join a session.
     *
     * @param sessionId The ID of the game session where the user should be sent.
     */
    fun joinGameSessionForBunch(sessionId: String)

    /**
     * Called to start the game session for the party.
     *
     * @param party The BunchParty the session is for
     */
    fun startGameSessionForBunch(party: BunchParty)

    /**
     * Called when a player joins a party.
     *
     * @param party A joined BunchParty
     */
    fun playerDidJoinBunchParty(party: BunchParty)

    /**
     * Called when a player leaves the party.
     *
     * @param party A BunchParty that a user left
     */
    fun playerDidLeaveBunchParty(party: BunchParty)
}
