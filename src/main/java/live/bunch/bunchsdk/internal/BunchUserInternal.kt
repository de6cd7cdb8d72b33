package live.bunch.bunchsdk.internal

/**
 * The user's settings kept for the SDK's own flows: the name prefilled in the guest welcome dialog.
 */
class BunchUserInternal {
    var userNameDefaultValue: String? = null
}
