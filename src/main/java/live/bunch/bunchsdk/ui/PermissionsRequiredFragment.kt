/*
 * Builds a system-style dialog that tells the user which permissions are missing. Its buttons
 * report Open Settings or Cancel to the view model. The missing permissions travel in the
 * arguments Bundle as enum ordinals. They are decoded twice: once to pick the message when the
 * view is built and again to create the view model.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible

import live.bunch.bunchsdk.internal.PartyIntentResult
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.ui.components.SystemDialogLayout
import live.bunch.bunchsdk.viewmodel.PermissionsRequiredViewModel

/**
 * Displays a prompt that lets users open system settings if they want to change their permissions.
 */
internal class PermissionsRequiredFragment : BaseDialogFragment<PermissionsRequiredViewModel, PermissionsRequiredViewModel.NavArgs, PermissionsRequiredViewModel.State, PartyIntentResult>() {

    object BundleKeys {
        private const val PREFIX =
            "live.bunch.bunchsdk.ui.PermissionsRequiredFragment"

        const val ARG_MISSING_PERMISSIONS = "${PREFIX}_ARG_MISSING_PERMISSIONS"
    }

    fun PermissionsRequiredViewModel.NavArgs.toBundle(): Bundle {
        return Bundle().apply {
            // Stores each permission as its SystemPermission ordinal under
            // PromptPermissionsFragment's key, the same key toNavArgs reads, so reordering the
            // enum changes what saved Bundles decode to.
            putIntArray(
                PromptPermissionsFragment.BundleKeys.ARG_MISSING_PERMISSIONS,
                missingPermissions.map { it.ordinal }.toIntArray()
            )
        }
    }

    private fun Bundle.toNavArgs(): PermissionsRequiredViewModel.NavArgs {
        val defaults = PermissionsRequiredViewModel.NavArgs(emptySet())
        // A missing array falls back to the default empty set; an ordinal outside the enum's range
        // throws, and duplicates collapse in toSet.
        val ordinals = getIntArray(PromptPermissionsFragment.BundleKeys.ARG_MISSING_PERMISSIONS)
            ?: defaults.missingPermissions.map { it.ordinal }.toIntArray()
        return PermissionsRequiredViewModel.NavArgs(
            ordinals.map { SystemPermission.values()[it] }.toSet()
        )
    }

    override fun createRootView(context: Context): ViewGroup {
        return SystemDialogLayout(context).apply {
            val missingPermissions = requireArguments().toNavArgs().missingPermissions

            // The chosen string is parsed as HTML, so markup in the resource renders as styled
            // text.
            messageTextView.text = HtmlCompat.fromHtml(
                getString(
                    when {
                        missingPermissions.contains(SystemPermission.CAMERA) &&
                                missingPermissions.contains(SystemPermission.MICROPHONE) -> {
                            R.string.permissions_required_message_mic_and_cam
                        }
                        missingPermissions.contains(SystemPermission.MICROPHONE) -> {
                            R.string.permissions_required_message_mic
                        }
                        else -> R.string.permissions_required_message_cam
                    }
                ), HtmlCompat.FROM_HTML_MODE_COMPACT
            )

            positiveButton.isVisible = true
            positiveButton.text = getString(R.string.open_settings)

            negativeButton.isVisible = true
            negativeButton.text = getString(R.string.cancel)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls skip this when the fragment has no dialog or window.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_background)
    }

    override fun createViewModel(): PermissionsRequiredViewModel {
        return core.getViewModels().permissionsRequiredViewModel(requireArguments().toNavArgs(), this)
    }

    override fun onBindView(viewModel: PermissionsRequiredViewModel) {
        (rootView as SystemDialogLayout).run {
            positiveButton.setOnClickListener {
                viewModel.onOpenSettingsTapped()
            }
            negativeButton.setOnClickListener {
                viewModel.onCancelTapped()
            }
        }
    }

    /**
     * Left empty because the dialog's text and buttons are fixed when the view is built and do not
     * follow state.
     */
    override fun onStateUpdated(state: PermissionsRequiredViewModel.State) {
    }
}
