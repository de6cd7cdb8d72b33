/*
 * Keeps the constructor args for subclasses and gives cleanup an empty default.
 */
package live.bunch.bunchsdk.viewmodel

internal abstract class BaseViewModel<ArgsType, StateType>(protected val args: ArgsType) :
    BaseObservableViewModel<StateType>(), ViewModel<ArgsType, StateType> {

    override fun cleanup() {}
}
