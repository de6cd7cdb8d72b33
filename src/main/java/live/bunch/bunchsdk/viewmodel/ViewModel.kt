/*
 * Defines a view model that exposes its state as LiveData and needs an explicit cleanup call.
 */
package live.bunch.bunchsdk.viewmodel

import androidx.lifecycle.LiveData

interface ViewModel<ArgsType, StateType> : ObservableViewModel<StateType> {
    fun cleanup()

    fun getStateLiveData(): LiveData<StateType>
}

/**
 * Throws if the LiveData holds no value yet.
 */
internal inline val <ArgsType, StateType> ViewModel<ArgsType, StateType>.currentState: StateType
    get() = getStateLiveData().value!!
