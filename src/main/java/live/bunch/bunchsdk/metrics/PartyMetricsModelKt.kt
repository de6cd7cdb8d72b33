@file:JvmName("PartyMetricsModelKt")

package live.bunch.bunchsdk.metrics

import ly.iterative.itly.PartiesPartyEntered
import ly.iterative.itly.PartiesPartyExited

/**
 * An exhaustive when, so adding a PartyStartSource value fails to compile until it is mapped here.
 */
fun PartyStartSource.getStartedBy(): PartiesPartyEntered.StartedBy {
    return when (this) {
        PartyStartSource.FOREGROUNDED -> PartiesPartyEntered.StartedBy.FOREGROUNDED
        PartyStartSource.DEVELOPER -> PartiesPartyEntered.StartedBy.DEVELOPER
    }
}

fun PartyEndSource.getEndedBy(): PartiesPartyExited.EndedBy {
    return when (this) {
        // SDK-initiated ends are exported as the NULL ended-by value.
        PartyEndSource.SDK -> PartiesPartyExited.EndedBy.NULL
        PartyEndSource.DEVELOPER -> PartiesPartyExited.EndedBy.DEVELOPER
        PartyEndSource.USER_LEAVE -> PartiesPartyExited.EndedBy.USER_LEAVE
        PartyEndSource.USER_DRAG -> PartiesPartyExited.EndedBy.USER_DRAG
        PartyEndSource.BACKGROUNDED -> PartiesPartyExited.EndedBy.BACKGROUNDED
    }
}
