package live.bunch.bunchsdk.viewmodel

/**
 * Declares that the current `ViewModel` can be observed for state updates using listeners.
 *
 * @param StateType The type of state that should be exposed by an adopter of this interface.
 */
interface ObservableViewModel<StateType> {

    /**
     * Adds a listener to track changes on the `state` of the `ViewModel`.
     *
     * @param listener Gets called with the new state whenever the `state` changes.
     *
     * @see removeStateUpdateListener
     */
    fun addStateUpdateListener(listener: (state: StateType) -> Unit)

    /**
     * Removes a specific `listener` that has previously been added using `addStateUpdateListener`.
     *
     * @see addStateUpdateListener
     */
    fun removeStateUpdateListener(listener: (state: StateType) -> Unit)

    /**
     * Removes all listeners that have previously been added using `addStateUpdateListener`.
     */
    fun removeAllListeners()
}
