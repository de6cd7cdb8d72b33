/*
 * Once started, keeps whether local media releases resources when muted in step with the party's
 * status, using party updates.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.media.agora.LocalMediaController
import live.bunch.bunchsdk.models.PartyDetails
import live.bunch.bunchsdk.tools.map

internal class VideoResourceReleaseCoordinatorImpl(
    private val partyRepository: PartyRepository,
    private val localMediaController: LocalMediaController
) : VideoResourceReleaseCoordinator {
    override fun start() {
        partyRepository::addPartyUpdateListener
            .map { it?.details?.status == PartyDetails.PartyStatus.Active }
            .invoke { isActive ->
                localMediaController.setReleaseResourcesWhenMuted(!isActive || localMediaController.mayStartRecordingFromBackground)
            }
    }
}
