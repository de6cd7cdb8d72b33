/*
 * Builds the overlay's action list and pushes it into the view model's state. Each instance writes
 * only its own slot of values. Once no slot of emitted is null, it reads slot 0 as the session id
 * and slot 1 as an auth pair, then passes an ActionListUpdater to updateState.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.internal.FeatureFlags
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.repository.AuthState

internal class ActionListCombineCallback(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val viewModel: OverlayViewModelImpl,
) : (Any?) -> Unit {

    override fun invoke(rawValue: Any?) {
        values[index] = rawValue
        emitted[index] = 1

        // After every slot has been written once, each later value rebuilds the list using the
        // latest values in the other slots.
        if (!emitted.contains(null)) {
            val combinedValues = values.toList()
            val gameSessionId = combinedValues[0] as GameSessionId?
            @Suppress("UNCHECKED_CAST") val authState =
                (combinedValues[1] as Pair<AuthState, BunchGameToken?>).first

            // Guests in a game session are offered to connect, everyone else opens the app
            val actionList = if (FeatureFlags.sdkStandaloneUi) {
                // With the standalone UI flag set, the list is empty whatever the session or auth
                // state.
                emptyList()
            } else {
                listOf(
                    if (gameSessionId != null && authState == AuthState.Guest)
                        viewModel.ConnectWithBunchActionListItemViewModelImpl(
                            gameSessionId
                        ) else viewModel.OpenBunchActionListItemViewModelImpl(),
                    viewModel.SharePartyLinkActionListItemViewModelImpl()
                )
            }
            viewModel.updateState(
                ActionListUpdater(
                    actionList
                )
            )
        }
    }
}
