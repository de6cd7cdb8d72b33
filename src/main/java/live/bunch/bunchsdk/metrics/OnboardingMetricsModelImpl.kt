package live.bunch.bunchsdk.metrics

import ly.iterative.itly.OnboardingAccountCreated

class OnboardingMetricsModelImpl(
    private val metricsTracker: MetricsTracker
) : OnboardingMetricsModel {
    override fun onAccountCreated(type: OnboardingMetricsAccountCreatedAccountType, gameKey: String) {
        // authType is always empty here, because this model is not told how the account was
        // created.
        val event = OnboardingAccountCreated(
            accountType = type.value,
            authType = "",
            eventSource = eventSource(),
            gameKey = gameKey,
            trackingSource = trackingSource()
        )
        metricsTracker.track(event)
    }
}
