/*
 * Shows a non-cancelable dialog asking the user to grant camera and/or microphone access, with its
 * message, button text and button icon all picked from the set of missing permissions carried in
 * the fragment arguments. That set travels as an int array of SystemPermission ordinals: toBundle
 * writes it and toNavArgs reads it back, both for building the view model and for choosing the
 * texts. The button tap is forwarded to the view model. View state changes are ignored, so the
 * screen's content is fixed once the root view is created.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import live.bunch.bunchsdk.internal.PartyIntentResult
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.DialogPromptPermissionsBinding
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.ui.tools.setStartDrawable
import live.bunch.bunchsdk.viewmodel.PromptPermissionsViewModel

internal class PromptPermissionsFragment : BaseDialogFragment<PromptPermissionsViewModel, PromptPermissionsViewModel.NavArgs, PromptPermissionsViewModel.State, PartyIntentResult>() {

    /**
     * The prefix keeps the argument key distinct from keys other components may put in the same
     * Bundle.
     */
    object BundleKeys {
        private const val PREFIX = "live.bunch.bunchsdk.ui.PromptPermissionsFragment"
        const val ARG_MISSING_PERMISSIONS = "${PREFIX}_ARG_MISSING_PERMISSIONS"
    }

    /**
     * Owned from createRootView until onDestroyView; null outside that window, which is why
     * callers use safe calls.
     */
    private var binding: DialogPromptPermissionsBinding? = null

    override fun createViewModel() = core.getViewModels()
        .promptPermissionsViewModel(
            requireArguments().toNavArgs(),
            this
        )

    /**
     * Because of the safe call, no listener is attached if binding is null when this runs.
     */
    override fun onBindView(viewModel: PromptPermissionsViewModel) {
        binding?.requestPermissionsButton?.setOnClickListener {
            viewModel.onTurnPermissionsOnTapped()
        }
    }

    override fun onStateUpdated(state: PromptPermissionsViewModel.State) {
        // nothing
    }

    /**
     * Each of the three `when` blocks follows the same priority: both permissions missing, then
     * microphone only, else camera. So {MICROPHONE} gives the mic message, mic_on icon and mic
     * button; {CAMERA} or an empty set both fall through to the camera variants.
     */
    override fun createRootView(context: Context): ViewGroup {
        binding = DialogPromptPermissionsBinding.inflate(layoutInflater).apply {
            val navArgs = requireArguments().toNavArgs()
            messageTextView.setText(
                getString(
                    when {
                        navArgs.missingPermissions.contains(SystemPermission.CAMERA) && navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) -> R.string.prompt_permissions_message_mic_and_cam
                        navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) -> R.string.prompt_permissions_message_mic
                        else -> R.string.prompt_permissions_message_cam
                    }
                )
            )
            requestPermissionsButton.setStartDrawable(
                when {
                    navArgs.missingPermissions.contains(SystemPermission.CAMERA) && navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) -> R.drawable.ic_bunch_mic_cam_audio_video
                    navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) -> R.drawable.ic_bunch_mic_on
                    else -> R.drawable.ic_bunch_video_on
                }
            )
            requestPermissionsButton.setText(
                getString(
                    when {
                        navArgs.missingPermissions.contains(SystemPermission.CAMERA) && navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) -> R.string.prompt_permissions_button_mic_and_cam
                        navArgs.missingPermissions.contains(SystemPermission.MICROPHONE) -> R.string.prompt_permissions_button_mic
                        else -> R.string.prompt_permissions_button_cam
                    }
                )
            )
        }
        // binding was assigned just above, so the non-null assertion holds here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold onto a destroyed view hierarchy
        // while it stays alive.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_background)
        // Blocks dismissal by back press or an outside tap, so the dialog closes only through
        // code.
        isCancelable = false
    }

    /**
     * Encodes each permission by enum ordinal, so decoding is correct only while SystemPermission
     * keeps the same constant order on both sides.
     */
    fun PromptPermissionsViewModel.NavArgs.toBundle() = Bundle().also { bundle ->
        bundle.putIntArray(BundleKeys.ARG_MISSING_PERMISSIONS, missingPermissions.map { it.ordinal }.toIntArray())
    }

    /**
     * A missing array decodes to an empty set, which the view builder treats as the camera case.
     * Duplicate ordinals collapse into one entry through toSet.
     */
    private fun Bundle.toNavArgs(): PromptPermissionsViewModel.NavArgs {
        val defaultArgs = PromptPermissionsViewModel.NavArgs(emptySet())
        return PromptPermissionsViewModel.NavArgs(
            (getIntArray(BundleKeys.ARG_MISSING_PERMISSIONS)
                ?: defaultArgs.missingPermissions.map { it.ordinal }.toIntArray())
                .map { SystemPermission.values()[it] }
                .toSet()
        )
    }
}
