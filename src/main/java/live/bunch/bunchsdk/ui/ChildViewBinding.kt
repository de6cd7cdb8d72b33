/*
 * Pairs a child view model with closures that attach and detach its state listener.
 */
package live.bunch.bunchsdk.ui

import live.bunch.bunchsdk.viewmodel.ViewModel

data class ChildViewBinding<ViewModelType : ViewModel<ArgsType, StateType>, ArgsType, StateType>(
    val viewModel: ViewModelType,
    val addStateUpdateListener: () -> Unit,
    val removeStateUpdateListener: () -> Unit,
)
