package live.bunch.bunchsdk.repository

internal enum class PermissionState {
    /**
     * UNKNOWN means not yet determined, distinct from an explicit DENIED.
     */
    UNKNOWN, GRANTED, DENIED
}
