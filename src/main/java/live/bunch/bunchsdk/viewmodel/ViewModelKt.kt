package live.bunch.bunchsdk.viewmodel

/**
 * Throws NullPointerException if the state LiveData holds no value yet.
 */
internal inline val <ArgsType, StateType> ViewModel<ArgsType, StateType>.currentState: StateType
    get() = getStateLiveData().value!!
