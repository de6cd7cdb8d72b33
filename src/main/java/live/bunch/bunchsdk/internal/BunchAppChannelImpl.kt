/*
 * Broadcasts an intent with the overlay's visibility and the game's package name, so a receiver
 * can tell which game sent it.
 */
package live.bunch.bunchsdk.internal

import android.content.Context
import android.content.Intent

/**
 * Sends the overlay visibility as a broadcast that the companion app can receive.
 */
class BunchAppChannelImpl(private val context: Context) : BunchAppChannel {
    override fun sendOverlayVisibility(isVisible: Boolean) {
        context.sendBroadcast(
            Intent(ACTION_OVERLAY_VISIBILITY)
                .putExtra(EXTRA_IS_VISIBLE, isVisible)
                .putExtra(EXTRA_GAME_PACKAGE, context.packageName)
        )
    }

    /**
     * A receiver must match this action and these extra keys to read the broadcast.
     */
    companion object {
        const val ACTION_OVERLAY_VISIBILITY = "live.bunch.bunchsdk.OVERLAY_VISIBILITY"
        const val EXTRA_IS_VISIBLE = "isVisible"
        const val EXTRA_GAME_PACKAGE = "gamePackage"
    }
}
