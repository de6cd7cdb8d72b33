/*
 * Receives a view model when bound, then its state updates.
 */
package live.bunch.bunchsdk.ui

import live.bunch.bunchsdk.viewmodel.ViewModel

interface ChildViewBindable<ViewModelType : ViewModel<ArgsType, StateType>, ArgsType, StateType> {

    fun onBindView(viewModel: ViewModelType)

    fun onStateUpdated(state: StateType)
}
