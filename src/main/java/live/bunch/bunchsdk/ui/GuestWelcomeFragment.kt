/*
 * Shows a welcome dialog where a guest either enters a name or takes an already-on-Bunch path, and
 * passes every tap and name edit to GuestWelcomeViewModel. The navigation args live in the
 * fragment's arguments Bundle under BundleKeys, and toNavArgs rebuilds them each time the root
 * view, the view model or the bindings need them. createRootView inflates the layout and keeps the
 * binding. onBindView wires listeners to the view model, and onStateUpdated toggles visibility and
 * enablement from State. Both of those return early once onDestroyView has cleared the binding.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.databinding.DialogWelcomeGuestBinding
import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.ui.tools.bindLinks
import live.bunch.bunchsdk.ui.tools.deparent
import live.bunch.bunchsdk.ui.tools.setupViewExtensions
import live.bunch.bunchsdk.viewmodel.GuestWelcomeViewModel

internal class GuestWelcomeFragment :
    BaseDialogFragment<GuestWelcomeViewModel, GuestWelcomeViewModel.NavArgs, GuestWelcomeViewModel.State, TerminalActionState>() {

    /**
     * The class-name prefix keeps these keys apart from other entries that share the same
     * arguments Bundle.
     */
    object BundleKeys {
        private const val PREFIX: String = "live.bunch.bunchsdk.ui.GuestWelcomeFragment"
        const val ARG_HOST_NAME: String = "${PREFIX}_ARG_HOST_NAME"
        const val ARG_PREFILLED_USERNAME: String = "${PREFIX}_ARG_PREFILLED_USERNAME"
    }

    /**
     * This writes the same two keys that toNavArgs reads, so a key renamed in one place must be
     * renamed in the other. Null fields are stored as null entries.
     */
    fun GuestWelcomeViewModel.NavArgs.toBundle(): Bundle = Bundle().apply {
        putString(BundleKeys.ARG_HOST_NAME, hostName)
        putString(BundleKeys.ARG_PREFILLED_USERNAME, prefilledUsername)
    }

    /**
     * An absent key yields a null field, because Bundle.getString returns null when the key is
     * missing.
     */
    private fun toNavArgs(bundle: Bundle): GuestWelcomeViewModel.NavArgs = GuestWelcomeViewModel.NavArgs(
        hostName = bundle.getString(BundleKeys.ARG_HOST_NAME),
        prefilledUsername = bundle.getString(BundleKeys.ARG_PREFILLED_USERNAME)
    )

    /**
     * Set in createRootView and cleared in onDestroyView so the fragment does not hold on to a
     * destroyed view hierarchy.
     */
    private var binding: DialogWelcomeGuestBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireContext().setupViewExtensions()
    }

    override fun createRootView(context: Context): ViewGroup {
        val args: GuestWelcomeViewModel.NavArgs = toNavArgs(requireArguments())

        return DialogWelcomeGuestBinding.inflate(layoutInflater).also { layout ->
            binding = layout

            // With a host name, the title formats it into the join string. Without one, the
            // generic welcome title is used.
            layout.continueAsGuestTitleTextView.text = if (args.hostName != null) {
                getString(R.string.welcome_guest_join_x_title, args.hostName)
            } else {
                getString(R.string.welcome_guest_title)
            }

            layout.linkToBunchTitleTextView.text =
                getString(R.string.welcome_guest_title_link_bunch_with_x, appName())

            layout.continueButton.text = getString(R.string.welcome_guest_continue)

            // icon
            val icon: Drawable = context.packageManager.getApplicationIcon(context.packageName)
            // The same drawable instance goes to both icon views, and onStateUpdated decides which
            // of them is shown.
            layout.iconWrapper.icon.setImageDrawable(icon)
            layout.largeIconWrapper.icon.setImageDrawable(icon)

            // The binding still references alreadyOnBunchButton after this, so the listener and
            // visibility calls made on it later still run.
            if (FeatureFlags.sdkStandaloneUi) {
                layout.alreadyOnBunchButton.deparent()
            }
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there is no dialog or window, nothing is set.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_background)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun createViewModel(): GuestWelcomeViewModel {
        // requireArguments throws if the fragment was created without arguments.
        return core.getViewModels().guestWelcomeViewModel(toNavArgs(requireArguments()), this)
    }

    override fun onBindView(viewModel: GuestWelcomeViewModel) {
        // Nothing is wired when the binding is null, for example after onDestroyView.
        val layout = binding ?: return

        layout.alreadyOnBunchButton.setOnClickListener { viewModel.onAlreadyOnBunchTapped() }

        layout.continueButton.setOnClickListener { viewModel.onContinueAsGuestTapped() }

        layout.continueAsGuestFallbackButton.setOnClickListener { viewModel.onContinueAsGuestFallbackTapped() }

        layout.openBunchButton.setOnClickListener { viewModel.onOpenBunchTapped() }

        // prefill
        val prefilledUsername: String? = toNavArgs(requireArguments()).prefilledUsername

        // The watcher is added before the prefill below, so the setText call also reports the
        // prefilled name. A null text is sent as an empty string.
        layout.nameInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onBunchNameEntered(text?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Only a non-null prefilled username fills the field and takes focus.
        prefilledUsername?.let { username ->
            layout.nameInputEditText.setText(username)
            layout.nameInputEditText.requestFocus()
        }

        // legal links
        layout.legalTextview.bindLinks(
            getString(R.string.terms_of_service) to { viewModel.onTermsOfServiceTapped() },
            getString(R.string.privacy_policy) to { viewModel.onPrivacyPolicyTapped() },
        )

        // Android calls this when the dialog is cancelled, such as by back press, and it is
        // reported as a cancel tap.
        dialog?.setOnCancelListener {
            viewModel.onCancelledTapped()
        }
    }

    override fun onStateUpdated(state: GuestWelcomeViewModel.State) {
        val layout = binding ?: return

        layout.continueButton.isEnabled = state.isContinueButtonEnabled

        // isAlreadyOnBunch swaps between two groups. When it is false, the guest title, button,
        // name input and small icon are shown. When it is true, the link title, open and fallback
        // buttons and the large icon are shown.
        layout.continueAsGuestTitleTextView.isVisible = !state.isAlreadyOnBunch
        layout.alreadyOnBunchButton.isVisible = !state.isAlreadyOnBunch
        layout.continueButton.isVisible = !state.isAlreadyOnBunch
        layout.nameInputLayout.isVisible = !state.isAlreadyOnBunch
        layout.iconWrapper.isVisible = !state.isAlreadyOnBunch

        layout.linkToBunchTitleTextView.isVisible = state.isAlreadyOnBunch
        layout.openBunchButton.isVisible = state.isAlreadyOnBunch
        layout.continueAsGuestFallbackButton.isVisible = state.isAlreadyOnBunch
        layout.largeIconWrapper.isGone = !state.isAlreadyOnBunch

        layout.continueButton.isLoading = state.loading
    }

    private fun appName(): String {
        val applicationInfo = requireContext().applicationInfo
        val labelRes = applicationInfo.labelRes
        // A labelRes of 0 means the app label has no string resource, so the raw nonLocalizedLabel
        // is used. Otherwise the resource is resolved for the current locale.
        return if (labelRes == 0) {
            applicationInfo.nonLocalizedLabel.toString()
        } else {
            requireContext().getString(labelRes)
        }
    }
}
