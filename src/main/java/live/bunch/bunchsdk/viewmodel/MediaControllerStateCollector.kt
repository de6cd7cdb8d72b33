package live.bunch.bunchsdk.viewmodel

// Records the latest value of one of three sources and updates the media controller once every source has emitted.
internal class MediaControllerStateCollector(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val viewModel: OverlayViewModelImpl
): (Any?) -> Unit {
    override fun invoke(value: Any?) {
        values[index] = value
        emitted[index] = 1

        // Nothing is pushed until all three sources have emitted at least once; after that every
        // new value pushes an update.
        if (emitted.all { it != null }) {
            // Slot order fixes the casts: 0 holds the state, 1 the camera permission flag and 2 the mic permission flag.
            val snapshot = values.toList()
            viewModel.updateMediaControllerState(
                mediaControlsState = snapshot[0] as OverlayViewModel.MediaControlsViewModel.State,
                hasCameraPermission = snapshot[1] as Boolean,
                hasMicPermission = snapshot[2] as Boolean
            )
        }
    }
}
