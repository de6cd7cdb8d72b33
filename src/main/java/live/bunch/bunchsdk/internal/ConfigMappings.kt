package live.bunch.bunchsdk.internal

import live.bunch.bunchsdk.BunchClientConfig
import live.bunch.bunchsdk.BunchOverlay
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.viewmodel.OverlayViewModel

/**
 * The game key the service APIs are called with: the game id of the configuration.
 */
fun BunchClientConfig.gameKey(): GameKey = GameKey(gameId)

/**
 * The public overlay state as the overlay view model's visibility.
 */
fun BunchOverlay.BunchOverlayState.toInternalOverlayState(): OverlayViewModel.VisibilityState = when (this) {
    BunchOverlay.BunchOverlayState.EXPANDED -> OverlayViewModel.VisibilityState.EXPANDED_VIDEO
    BunchOverlay.BunchOverlayState.MINIMIZED -> OverlayViewModel.VisibilityState.COLLAPSED
    BunchOverlay.BunchOverlayState.HIDDEN -> OverlayViewModel.VisibilityState.BOOKMARK
    BunchOverlay.BunchOverlayState.NOT_VISIBLE -> OverlayViewModel.VisibilityState.HIDDEN
}
