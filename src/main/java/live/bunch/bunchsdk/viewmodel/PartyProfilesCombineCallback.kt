/*
 * Feeds the party and its members' profiles into the view model as a PartyDisplayNameUpdater, but
 * only after every slot in emitted has been set.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.UserProfile

/**
 * Slot 0 must hold the Party and slot 1 the profile map; PartyDisplayNameUpdater takes them in
 * reverse order.
 */
internal class PartyProfilesCombineCallback(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val viewModel: OverlayViewModelImpl,
) : (Any?) -> Unit {

    override fun invoke(rawValue: Any?) {
        values[index] = rawValue
        emitted[index] = 1

        // Each value that arrives after that re-runs the update with the latest party and profile
        // map, since slots are overwritten in place.
        if (!emitted.contains(null)) {
            val combinedValues = values.toList()
            @Suppress("UNCHECKED_CAST")
            viewModel.updateState(
                PartyDisplayNameUpdater(
                    combinedValues[1] as Map<AccountId, UserProfile>,
                    combinedValues[0] as Party
                )
            )
        }
    }
}
