package live.bunch.bunchsdk.tools

/**
 * The remove action of a combine that subscribed to nothing.
 */
object CombineLatestNoop : () -> Unit {
    override fun invoke() {}
}
