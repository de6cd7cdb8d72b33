/*
 * Wraps one party for callers, tracking its linked game session id and forwarding link, unlink and
 * leave requests to the party repository. The session id is set both by callers and by party
 * updates from the repository listener registered at construction. That subscription lives in a
 * dispose bag until cleanup clears it.
 */
package live.bunch.bunchsdk

import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.disposedBy

class BunchParty internal constructor(private val partyRepository: PartyRepository,
                                      internal val partyId: PartyDetails.PartyId,
                                      val type: BunchPartyType) {
    var gameSessionId: String? = null
        private set
    private val lifecycle = DisposeBag()

    init {
        partyRepository.addPartyUpdateListener {
            // A null update, or one without a selected game or session id, leaves the current
            // value unchanged.
            it?.run {
                details.run {
                    selectedGame?.run {
                        gameSessionId?.run {
                            this@BunchParty.gameSessionId = value
                        }
                    }
                }
            }
        }.disposedBy(disposable = lifecycle)
    }

    internal fun cleanup() {
        lifecycle.clear()
    }

    fun linkGameSessionId(sessionId: String, onComplete: (Exception?) -> Unit) {
        // Set before the repository call, so it holds the new id even when onComplete later
        // reports an exception.
        gameSessionId = sessionId
        partyRepository.linkGameSession(GameSessionId(sessionId), onComplete)
    }

    fun unlinkGameSessionId(onComplete: (Exception?) -> Unit) {
        gameSessionId = null
        partyRepository.unlinkGameSession(onComplete)
    }

    fun promptToLeave() {
        partyRepository.bunchPartyProgrammaticallySignalledLeave(this, shouldPrompt = true)
    }

    fun leave() {
        partyRepository.bunchPartyProgrammaticallySignalledLeave(this, shouldPrompt = false)
    }

    val numParticipants: Int
        get() = if (partyRepository.currentParty() != null) {
            partyRepository.currentParty()!!.details.participants.size
        } else {
            0
        }

}
