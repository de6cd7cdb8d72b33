/*
 * Forwards each party it is invoked with to the metrics model's onPartyChanged.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.metrics.PartyMetricsModelImpl
import live.bunch.bunchsdk.models.Party

class PartyChangedRef(private val metrics: PartyMetricsModelImpl) : (Party) -> Unit {
    override fun invoke(party: Party) {
        metrics.onPartyChanged(party)
    }
}
