/*
 * Closed set of notification requests; PromptToJoin is its only case.
 */
package live.bunch.bunchsdk.repository

internal sealed class NotificationRequest {
    object PromptToJoin : NotificationRequest()
}
