/*
 * Reports entering a party to metrics once all three combined slots have a value: slot 0 holds the
 * Party, and slots 1 and 2 hold two Booleans.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.metrics.PartyMetricsModelImpl
import live.bunch.bunchsdk.models.Party

internal class PartyEnteredCombineCallback(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val partyMetrics: PartyMetricsModelImpl,
) : (Any?) -> Unit {

    override fun invoke(rawValue: Any?) {
        values[index] = rawValue
        emitted[index] = 1

        // Only combine once every source has emitted at least once
        if (!emitted.contains(null)) {
            val combinedValues = values.toList()
            // These casts are to non-null types, so a null or mistyped slot throws, and every
            // later emission reports again.
            partyMetrics.onPartyEntered(
                combinedValues[0] as Party,
                combinedValues[1] as Boolean,
                combinedValues[2] as Boolean,
            )
        }
    }
}
