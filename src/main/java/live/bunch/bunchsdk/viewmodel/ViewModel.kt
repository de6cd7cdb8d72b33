package live.bunch.bunchsdk.viewmodel

import androidx.lifecycle.LiveData

/**
 * Adds cleanup to ObservableViewModel; ArgsType is not used by any member.
 */
interface ViewModel<ArgsType, StateType> : ObservableViewModel<StateType> {
    fun cleanup()

    fun getStateLiveData(): LiveData<StateType>
}
