package live.bunch.bunchsdk

import android.graphics.Point

/**
 * A class that contains all the parameters to set up default values for the SDK and its overlay.
 */

data class BunchClientConfig @JvmOverloads constructor(
    /**
     * A developer key from Bunch that allows the SDK to work properly.
     */
    val apiKey: String,
    /**
     * A gameId key from Bunch that allows the SDK to work properly.
     */
    val gameId: String,
    /**
     * Indicates if Bunch should show the built in Join Party Dialog or leaves that responsibility to
     * game team, default is set to `true`
     */
    val showBuiltInJoinPartyDialog: Boolean = true,
    /**
     * Set a rendering position for the view.
     */
    val defaultOverlayPosition: Point? = null,
    /**
     * Set the default state for the overlay.
     */
    val defaultOverlayState: BunchOverlay.BunchOverlayState = BunchOverlay.BunchOverlayState.EXPANDED,

    val buildType: BuildType = BuildType.Prod,
) {

    /**
     * The constructor defaults to Prod when no build type is given.
     */
    enum class BuildType {
        Dev,
        Stage,
        Beta,
        Prod,
    }
}
