/*
 * Lists the account types, with the string values sent in account-created events.
 */
package live.bunch.bunchsdk.metrics

enum class OnboardingMetricsAccountCreatedAccountType(val value: String) {
    GUEST("guest"),
    CONNECTED("connected")
}
