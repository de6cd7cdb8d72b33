/*
 * Shows a one-button dialog whose only interaction reports the OK tap to its view model.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import live.bunch.bunchsdk.internal.PartyIntentResult
import live.bunch.bunchsdk.databinding.DialogPartyFullBinding
import live.bunch.bunchsdk.viewmodel.PartyFullViewModel

/**
 * Displays the party full prompt.
 */
internal class PartyFullFragment : BaseDialogFragment<PartyFullViewModel, PartyFullViewModel.NavArgs, PartyFullViewModel.State, PartyIntentResult>() {

    private var binding: DialogPartyFullBinding? = null

    /**
     * NavArgs carry no data, so they are written as an empty Bundle and read back by ignoring the
     * Bundle's contents.
     */
    fun PartyFullViewModel.NavArgs.toBundle(): Bundle {
        return Bundle()
    }

    private fun Bundle.toNavArgs(): PartyFullViewModel.NavArgs {
        return PartyFullViewModel.NavArgs()
    }

    override fun createRootView(context: Context): ViewGroup {
        return DialogPartyFullBinding.inflate(layoutInflater).also {
            this.binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped along with the view so the fragment keeps no views after destruction; onBindView
        // returns early when it is null.
        binding = null
    }

    override fun createViewModel(): PartyFullViewModel {
        // requireArguments still throws if the fragment was created without an arguments Bundle,
        // even though the contents are ignored.
        return core.getViewModels().partyFullViewModel(requireArguments().toNavArgs(), this)
    }

    override fun onBindView(viewModel: PartyFullViewModel) {
        val binding = binding ?: return
        binding.root.positiveButton.setOnClickListener {
            viewModel.onOkayTapped()
        }
    }

    override fun onStateUpdated(state: PartyFullViewModel.State) {

    }
}
