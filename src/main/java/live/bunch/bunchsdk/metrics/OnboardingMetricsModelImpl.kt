package live.bunch.bunchsdk.metrics

import ly.iterative.itly.OnboardingAccountCreated

class OnboardingMetricsModelImpl(
    private val metricsTracker: MetricsTracker
) : OnboardingMetricsModel {
    override fun onAccountCreated(type: OnboardingMetricsAccountCreatedAccountType, gameKey: String) {
        // error is always empty here, because this model has no path that reports a failed
        // creation.
        val event = OnboardingAccountCreated(
            accountType = type.value,
            error = "",
            source = eventSource(),
            gameKey = gameKey,
            trackingSource = trackingSource()
        )
        metricsTracker.track(event)
    }
}
