/*
 * Vertical call-controls panel that inflates its layout under the Bunch theme and exposes the
 * handle, buttons, party-code texts and list as properties for other code to wire up. When
 * FeatureFlags.sdkStandaloneUi is on, onFinishInflate hides the party lock, the party code and the
 * list. It also centers the media actions over the full height.
 */
package live.bunch.bunchsdk.ui.components.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import live.bunch.bunchsdk.databinding.ViewExpandedOverlayModuleBinding
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.ui.tools.getBunchTheme

class ExpandedOverlayModule @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val binding: ViewExpandedOverlayModuleBinding =
        ViewExpandedOverlayModuleBinding.inflate(
            LayoutInflater.from(context).cloneInContext(
                ContextThemeWrapper(context, context.getBunchTheme())
            ), this
        )

    init {
        orientation = VERTICAL
    }

    val handle = binding.handle
    val endCallButton = binding.endCallButton
    val partyLockedButton = binding.partyLockedButton
    val muteButton = binding.muteButton
    val videoButton = binding.videoButton
    val micButton = binding.micButton
    val switchCameraButton = binding.switchCameraButton
    val partyCodeCaptionTextView = binding.partyCodeCaptionTextview
    val partyCodeTextView = binding.partyCodeTextview
    val recyclerView = binding.recyclerView

    /**
     * Called only when this view is inflated from XML, so an instance built in code keeps the full
     * layout even when the standalone flag is on.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Standalone UI shows only the centered media actions
        if (FeatureFlags.sdkStandaloneUi) {
            partyLockedButton.visibility = GONE

            val mediaActions = binding.mediaActions
            mediaActions.gravity = Gravity.CENTER
            // Assigning the mutated params back requests a new layout at full height.
            mediaActions.layoutParams = mediaActions.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }

            binding.partyCodeContainer.visibility = GONE
            binding.recyclerView.visibility = GONE
        }
    }


}
