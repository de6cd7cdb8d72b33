package live.bunch.bunchsdk.viewmodel

/**
 * Adds cleanup to ObservableViewModel; ArgsType is not used by any member.
 */
internal interface ViewModel<ArgsType, StateType> : ObservableViewModel<StateType> {
    fun cleanup()
}
