package live.bunch.bunchsdk

/**
 * Final outcome of an action, one of three singleton cases.
 */
sealed class TerminalActionState {
    /**
     * The action ended with an error
     */
    object Error : TerminalActionState()

    /**
     * The action was cancelled
     */
    object Cancelled : TerminalActionState()

    /**
     * The action ran successfully
     */
    object Completed : TerminalActionState()
}
