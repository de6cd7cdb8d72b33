/*
 * Contract for a screen with empty nav args and state and a single okay action.
 */
package live.bunch.bunchsdk.viewmodel

interface PartyFullViewModel: ViewModel<PartyFullViewModel.NavArgs, PartyFullViewModel.State> {
    class State()
    class NavArgs()

    fun onOkayTapped()
}
