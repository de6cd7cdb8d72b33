package live.bunch.bunchsdk.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds a view model's state and hands every new state to its listeners.
 *
 * The state starts as [defaultState], read on first use (after the subclass is constructed). A
 * listener gets the current state when it is added and then each new state, on the thread that
 * changed it. Adding the same listener again does not add it twice.
 */
abstract class BaseObservableViewModel<StateType> : ObservableViewModel<StateType> {

    protected abstract val defaultState: StateType

    private var state: StateType? = null

    private val listeners = LinkedHashSet<(state: StateType) -> Unit>()

    private val stateLiveData = MutableLiveData<StateType>()

    private val currentStateValue: StateType
        get() = synchronized(this) { state ?: defaultState.also { state = it } }

    override fun addStateUpdateListener(listener: (state: StateType) -> Unit) {
        val added = synchronized(this) { listeners.add(listener) }
        if (added) listener(currentStateValue)
    }

    override fun removeStateUpdateListener(listener: (state: StateType) -> Unit) {
        synchronized(this) { listeners.remove(listener) }
    }

    override fun removeAllListeners() {
        synchronized(this) { listeners.clear() }
    }

    /**
     * Replaces the state with what [reducer] makes of it (the state is both its receiver and its
     * argument) and notifies the listeners when it changed.
     */
    fun updateState(reducer: StateType.(StateType) -> StateType) {
        val (newState, toNotify) = synchronized(this) {
            val oldState = currentStateValue
            val newState = oldState.reducer(oldState)
            state = newState
            newState to if (newState != oldState) listeners.toList() else emptyList()
        }
        if (toNotify.isEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) stateLiveData.value = newState else stateLiveData.postValue(newState)
        toNotify.forEach { it(newState) }
    }

    fun withState(block: (state: StateType) -> Unit) {
        block(currentStateValue)
    }

    fun getStateLiveData(): LiveData<StateType> {
        if (stateLiveData.value == null && Looper.myLooper() == Looper.getMainLooper()) stateLiveData.value = currentStateValue
        return stateLiveData
    }
}

/**
 * The same as [BaseObservableViewModel.updateState], for reducers that are not lambdas, e.g.
 * `updateState(VisibilityStateUpdate(visibility))`.
 */
fun <StateType> BaseObservableViewModel<StateType>.updateState(reducer: (StateType) -> StateType) =
    updateState { state: StateType -> reducer(state) }
