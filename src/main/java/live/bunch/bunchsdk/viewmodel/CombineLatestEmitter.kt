/*
 * Acts as one input of a combine-latest over three sources: the remote video participants, a map
 * from RTC user ids to account ids, and the local account id. Each emitter stores its value in an
 * array shared with its siblings and marks its slot. Once every slot is marked, each emission
 * rebuilds two downstream combines. The first maps every remote participant to a view model and
 * publishes them with a local participant view model to the group. The second combines
 * per-participant info streams to pick a speaker. Each rebuild clears the matching lifecycle
 * first, so only the latest subscriptions stay attached.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.media.agora.RemoteVideoParticipant
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.tools.CombineLatestDisposer
import live.bunch.bunchsdk.tools.CombineLatestNoop
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.map
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.toSingle
import live.bunch.bunchsdk.viewmodel.OverlayViewModelImpl.ParticipantGroupViewModelImpl
import live.bunch.bunchsdk.viewmodel.OverlayViewModelImpl.ParticipantGroupViewModelImpl.ParticipantInfo

/**
 * The values and emitted arrays are shared by all emitters of one combine, and index picks this
 * emitter's slot; the casts below expect slots 0, 1 and 2 to hold the participant list, the id map
 * and the account id.
 */
internal class CombineLatestEmitter(
    private val values: Array<Any?>,
    private val index: Int,
    private val emitted: Array<Int?>,
    private val viewModel: OverlayViewModelImpl,
    val group: ParticipantGroupViewModelImpl,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) = emit(value)

    fun emit(value: Any?) {
        values[index] = value
        // The slot stays marked, so after the first full round any single source emitting reruns
        // the whole rebuild with the other sources' latest values.
        emitted[index] = 1
        // Proceed only once every combined source has emitted at least once
        if (!emitted.contains(null)) {
            val data = values.toList()
            // A value of another type in these slots makes the cast throw ClassCastException; the
            // List and Map type arguments are not checked at runtime.
            val remoteParticipants = data[0] as List<RemoteVideoParticipant>
            val userAccounts = data[1] as Map<RtcUserId, AccountId>
            val myAccountId = data[2] as AccountId

            // A new local view model is built on every rebuild, keyed by the local account and a
            // fixed RTC id.
            val selfParticipantViewModel = LocalParticipantViewModelImpl(
                OverlayViewModel.ParticipantViewModel.Args(
                    accountId = myAccountId,
                    rtcUserId = RtcUserId.AgoraUserId("SELF"),
                ),
                viewModel.partyRepository,
                viewModel.userProfileRepository,
                viewModel.videoController,
            )
            // Drops the previous emission's participant streams, so only the latest list is published.
            viewModel.participantsLifecycle.clear()

            // Builds one stream per remote participant, each mapped to a view model through
            // RtcUserIdToParticipantViewModel.
            arrayOf(
                *remoteParticipants
                    .map { remoteParticipant ->
                        RtcUserIdListenerReference(remoteParticipant.id)
                            .notNull()
                            .toSingle()
                            .map(
                                RtcUserIdToParticipantViewModel(userAccounts, viewModel)
                            )
                    }
                    .toTypedArray()
            ).let { newStream ->
                if (newStream.isEmpty()) {
                    // With no remote participants the group gets an empty list and the local view
                    // model at once, and the handle holds nothing to dispose.
                    group.updateState(ParticipantListUpdate(emptyList(), selfParticipantViewModel))
                    ListenerHandle(CombineLatestNoop)
                } else {
                    // Fresh arrays on every rebuild, one slot per participant stream; each
                    // AllParticipantsEmitted gets its own index into them.
                    val values = arrayOfNulls<Any?>(newStream.size)
                    val emittedStreams = arrayOfNulls<Int>(newStream.size)
                    // The handles from subscribing each stream are gathered in one
                    // CombineLatestDisposer, and disposedBy ties it to participantsLifecycle so
                    // the next rebuild's clear() releases them.
                    ListenerHandle(
                        CombineLatestDisposer(
                            newStream.mapIndexed { collectorIndex, stream ->
                                stream(
                                    AllParticipantsEmitted(
                                        values,
                                        collectorIndex,
                                        emittedStreams,
                                        group,
                                        selfParticipantViewModel,
                                    )
                                )
                            }
                        )
                    )
                }
            }
                .disposedBy(viewModel.participantsLifecycle)

            viewModel.activeSpeakerLifecycle.clear()

            // Starts as the local account and is passed by value to the callbacks below; this
            // method never reassigns it.
            var lastSpeaker = myAccountId

            // One stream per current remote participant from the group, plus the group's local
            // listener, combined to decide the visible speaker.
            arrayOf(
                *(group.getRemoteListeners(remoteParticipants) + group.localListener).toTypedArray()
            ).let { newStream ->
                if (newStream.isEmpty()) {
                    val participants = listOf<ParticipantInfo>()
                    val currentSpeaker = participants.firstOrNull { it.isActiveSpeaker } ?: participants.firstOrNull { it.isSpeaking } ?: participants.firstOrNull { it.id == group.currentRemoteParticipant } ?: participants.first()

                    if (!currentSpeaker.isSelf) {
                        group.currentRemoteParticipant = currentSpeaker.id
                    }

                    // The local participant maps to lastSpeaker. A remote one is looked up in
                    // userAccounts, and a missing entry gives null, so no profile is requested.
                    val speakerId = when {
                        currentSpeaker.isSelf -> lastSpeaker
                        else -> userAccounts[currentSpeaker.id]
                    }

                    speakerId?.let { id ->
                        UserProfileListenerRef(viewModel.partyRepository)
                            .map(ProfileForAccountId(id))
                            .toSingle()
                            .invoke(
                                VisibleParticipantUpdate(currentSpeaker, group)
                            )
                    }

                    ListenerHandle(CombineLatestNoop)
                } else {
                    val participantInfo = arrayOfNulls<Any?>(newStream.size)
                    val emittedStreams = arrayOfNulls<Int>(newStream.size)
                    ListenerHandle(
                        CombineLatestDisposer(
                            newStream.mapIndexed { collectorIndex, stream ->
                                stream(
                                    ActiveSpeakerCombineCallback(
                                        participantInfo,
                                        collectorIndex,
                                        emittedStreams,
                                        group,
                                        lastSpeaker,
                                        userAccounts,
                                        viewModel,
                                    )
                                )
                            }
                        )
                    )
                }
            }
                .disposedBy(viewModel.activeSpeakerLifecycle)
        }
    }

}
