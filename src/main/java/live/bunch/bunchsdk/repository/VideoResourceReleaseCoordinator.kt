/*
 * Single-method contract whose implementations begin their work when start is called.
 */
package live.bunch.bunchsdk.repository

interface VideoResourceReleaseCoordinator {
    fun start()
}
