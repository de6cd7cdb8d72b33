package live.bunch.bunchsdk.repository

/**
 * Ordinals follow declaration order, so reordering changes any ordinal-based comparison.
 */
enum class AuthState {
    // Not logged in to Bunch
    None,
    // Is a guest user that can be upgraded
    Guest,
    // Is a fully authenticated Bunch account
    BunchAuthed
}
