/*
 * Declares the callback for reporting account creation with its type and game key.
 */
package live.bunch.bunchsdk.metrics

interface OnboardingMetricsModel {

    fun onAccountCreated(type: OnboardingMetricsAccountCreatedAccountType, gameKey: String)
}
