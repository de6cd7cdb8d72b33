package live.bunch.bunchsdk.networking.models

/**
 * Moshi writes these constant names as they stand, so renaming one changes the JSON value.
 */
enum class PartyStatus {
    /** The feature party status is unspecified. */
    PARTY_STATUS_UNSPECIFIED,

    PARTY_STATUS_PASSIVE,

    PARTY_STATUS_ACTIVE,

    PARTY_STATUS_SEMI_PASSIVE,
}
