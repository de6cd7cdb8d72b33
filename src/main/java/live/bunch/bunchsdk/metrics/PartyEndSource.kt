/*
 * Lists the ways a party can end; getEndedBy turns each one into an exit event value.
 */
package live.bunch.bunchsdk.metrics

enum class PartyEndSource {
    SDK,
    DEVELOPER,
    USER_LEAVE,
    USER_DRAG,
    BACKGROUNDED,
}
