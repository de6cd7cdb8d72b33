/*
 * Lists the ways a party can start; getStartedBy turns each one into an entry event value.
 */
package live.bunch.bunchsdk.metrics

enum class PartyStartSource {
    FOREGROUNDED,
    DEVELOPER,
}
