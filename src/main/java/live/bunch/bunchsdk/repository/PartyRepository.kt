/*
 * Declares the party contract: listeners for party updates, joins, restore resolution and user
 * profiles; calls to restore, leave, link or unlink a game session and join a reserved party; and
 * a sealed Error set for failures. Operations report through onComplete callbacks that carry a
 * nullable Exception. Two extensions expose the reserved state as a property and forward
 * listenToCurrentParty to addPartyUpdateListener.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.BunchParty
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.Party
import live.bunch.bunchsdk.models.PartyMediaSettings
import live.bunch.bunchsdk.models.ReservePartyStateModel
import live.bunch.bunchsdk.models.RtcUserId
import live.bunch.bunchsdk.models.UserProfile
import live.bunch.bunchsdk.tools.ListenerHandle

internal interface PartyRepository {
    /**
     * Failures are Exception subclasses. Most are singleton objects, so every throw shares one
     * instance.
     */
    sealed class Error(message: String = "", cause: Throwable? = null) : Exception(message, cause) {
        object AlreadyInAPartyException : Error("Already in a party; please leave the current party first!", null)

        object NotAuthenticatedException :
            Error("Have you set an RtcAuthToken yet?", null)

        object PartyNotFoundException : Error("This party does not exist", null)
        object NotInPartyException : Error("The user is not in a party.", null)
        /**
         * This is a class rather than an object, so each failure is a new instance and identity
         * checks across instances fail.
         */
        class PartyFullException : Error("The party is already full.", null)
        object UnhandledResultException : Error("The service responded with an unknown result", null)
        /**
         * Wraps an unexpected cause and keeps the default empty message.
         */
        class UnhandledException(cause: Throwable) : Error(cause = cause)
    }

    /**
     * The listener receives Unit, so it learns only that the event happened.
     */
    fun addPartyRestoreResolvedListener(onAttempt: (Unit) -> Unit): ListenerHandle
    fun addPartyUpdateListener(onPartyUpdate: (Party?) -> Unit): ListenerHandle
    fun addPartyJoinedListener(onPartyUpdate: (Party?) -> Unit): ListenerHandle
    fun addUserProfileListener(onUserProfilesUpdate: (List<UserProfile>) -> Unit): ListenerHandle
    fun currentParty(): Party?
    fun accountIdForVideoUser(rtcUserId: RtcUserId): AccountId?
    fun fetchPartyDetails(onComplete: (Exception?) -> Unit)

    fun restoreParty(onComplete: (Exception?) -> Unit)
    fun leaveParty(explicitLeave: Boolean, onComplete: (Exception?) -> Unit)
    fun bunchPartyProgrammaticallySignalledLeave(bunchParty: BunchParty, shouldPrompt: Boolean)

    fun linkGameSession(gameSessionId: GameSessionId, onComplete: (Exception?) -> Unit)
    fun unlinkGameSession(onComplete: (Exception?) -> Unit)

    fun onPartyJoined(party: Party)

    fun getReservedPartyState(): ReservePartyStateModel?
    fun setReservedPartyState(reservePartyStateModel: ReservePartyStateModel?)
    /**
     * Takes the reserved state explicitly, while the getter and setter back the reservedPartyState
     * property below.
     */
    fun joinReservedParty(reservePartyStateModel: ReservePartyStateModel, onComplete: (Exception?) -> Unit)

    fun updateMyPartyMediaSettings(partyMediaSettings: PartyMediaSettings, onComplete: (Exception?) -> Unit)
}

/**
 * The reserved party state as a property.
 */
internal var PartyRepository.reservedPartyState: ReservePartyStateModel?
    get() = getReservedPartyState()
    set(value) = setReservedPartyState(value)

/**
 * The current party, given at once and on every change.
 */
internal fun PartyRepository.listenToCurrentParty(onPartyUpdate: (Party?) -> Unit): ListenerHandle =
    addPartyUpdateListener(onPartyUpdate)
