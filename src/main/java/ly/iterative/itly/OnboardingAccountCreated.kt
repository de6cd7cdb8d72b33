package ly.iterative.itly

/**
 * Used to record new account creation events.
 *
 * @param accountType Kind of account created
 * @param authType Auth type used for account creation
 * @param eventSource Source of the event
 * @param gameKey Key of the game
 * @param trackingSource Tracking provider the event originates from
 */
class OnboardingAccountCreated(
    accountType: String,
    authType: String,
    eventSource: String,
    gameKey: String,
    trackingSource: String
) : Event(
    name = "onboardingAccountCreated",
    properties = mapOf(
        "accountType" to accountType,
        "authType" to authType,
        "eventSource" to eventSource,
        "gameKey" to gameKey,
        "trackingSource" to trackingSource
    ),
    id = "750252f9-c85d-421a-b8f5-6894f1ba9848",
    version = "1.0.0"
)
