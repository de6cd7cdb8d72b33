package live.bunch.bunchsdk.internal

/**
 * The result type of the permission and party-full dialogs. Their view models only ever cancel,
 * so no result value exists.
 */
sealed class PartyIntentResult
