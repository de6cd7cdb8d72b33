/*
 * Wraps a client delegate so that each callback is posted to the main thread's Handler instead of
 * being called directly. Game code therefore receives every callback on the UI thread, whichever
 * thread raised it. Each method returns at once, and the wrapped delegate runs the callbacks
 * later, in the order they were posted.
 */
package live.bunch.bunchsdk.internal

import android.content.Context
import android.os.Handler
import live.bunch.bunchsdk.BunchClientDelegate
import live.bunch.bunchsdk.BunchParty

internal class MainThreadClientDelegate(context: Context, private val wrapped: BunchClientDelegate) : BunchClientDelegate {
    /**
     * Built from context.mainLooper, so posted callbacks run on the UI thread even when this
     * object is created on a background thread.
     */
    private val handler = Handler(context.mainLooper)

    override fun startGameSessionForBunch(party: BunchParty) {
        handler.post {
            this.wrapped.startGameSessionForBunch(party)
        }
    }

    override fun joinGameSessionForBunch(sessionId: String) {
        handler.post {
            this.wrapped.joinGameSessionForBunch(sessionId)
        }
    }

    override fun playerDidJoinBunchParty(party: BunchParty) {
        handler.post {
            this.wrapped.playerDidJoinBunchParty(party)
        }
    }

    override fun playerDidLeaveBunchParty(party: BunchParty) {
        handler.post {
            this.wrapped.playerDidLeaveBunchParty(party)
        }
    }

    override fun anotherPlayerDidJoinBunchParty(userName: String) {
        handler.post {
            wrapped.anotherPlayerDidJoinBunchParty(userName)
        }
    }

}
