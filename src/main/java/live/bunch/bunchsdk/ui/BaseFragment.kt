/*
 * Base fragment that keeps a set of view models, each bound to a view through a listener and keyed
 * by an identifier. The fragment's own view model is created once (the instance is retained) and
 * is registered like any child in onViewCreated, which calls onBindView. Listeners are attached on
 * binding, detached in onPause and attached again in onResume. Every view model still registered
 * is cleaned up in onDestroy. State updates are posted to the root view and dropped when there is
 * no view or context.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import live.bunch.bunchsdk.internal.Core
import live.bunch.bunchsdk.internal.core
import live.bunch.bunchsdk.ui.tools.KeyboardHelper
import live.bunch.bunchsdk.ui.tools.getBunchTheme
import live.bunch.bunchsdk.viewmodel.ViewModel

/**
 * Base class for all fragments.
 *
 * Binds a viewModel which is responsible for holding the state of this fragment and updates it accordingly.
 * The viewModel is setup before onBindView being called.
 *
 * The fragment is retained, and so is its viewModel.
 *
 */
abstract class BaseFragment<ViewModelType : ViewModel<ArgsType, StateType>, ArgsType, StateType>()
    : Fragment(), ChildViewBindable<ViewModelType, ArgsType, StateType> {

    /**
     * The rootView of the Fragment.
     */
    protected var rootView: ViewGroup? = null
        private set

    protected lateinit var viewModel: ViewModelType

    /**
     * requireActivity throws if this is first read while the fragment is detached, so first use
     * must come while it is attached.
     */
    protected val keyboardHelper: KeyboardHelper by lazy { KeyboardHelper(requireActivity()) }

    internal val core: Core get() = core()

    /**
     * Keyed by identifier; a second registration under the same key replaces the first.
     */
    private val childViewModelBindings = mutableMapOf<String, ChildViewBinding<*, *, *>>()

    init {
        retainInstance = true
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val context = requireContext()
        val bunchTheme = context.getBunchTheme()
        // Builds a new inflater from the themed context instead of cloning the one the superclass
        // returns.
        return LayoutInflater.from(ContextThemeWrapper(context, bunchTheme))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return createRootView(context).also { rootView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!::viewModel.isInitialized) {
            viewModel = createViewModel()
        }

        // On a recreated view the same view model is registered again under its key, so it is
        // rebound but not cleaned up.
        addOrReplaceChildViewModel(viewModel, this)
    }

    override fun onResume() {
        super.onResume()
        childViewModelBindings.values.forEach { it.addStateUpdateListener() }
    }

    override fun onPause() {
        super.onPause()
        childViewModelBindings.values.forEach { it.removeStateUpdateListener() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        childViewModelBindings.values.forEach { it.viewModel.cleanup() }
        childViewModelBindings.clear()
    }

    protected open fun createRootView(context: Context): ViewGroup {
        return FrameLayout(context)
    }

    /**
     * The default key is the class's simple name, so two view models of one class need distinct
     * identifiers to coexist.
     */
    protected fun <ChildViewModelType : ViewModel<ChildArgsType, ChildStateType>, ChildArgsType, ChildStateType> addOrReplaceChildViewModel(
        viewModel: ChildViewModelType,
        bindable: ChildViewBindable<ChildViewModelType, ChildArgsType, ChildStateType>,
        identifier: String = viewModel::class.java.simpleName,
    ) {
        // Unlike the dialog base, every state is forwarded with no equality check.
        val stateUpdateListener = { state: ChildStateType ->
            if (rootView != null) {
                rootView?.post {
                    if (context != null) {
                        bindable.onStateUpdated(state)
                    }
                }
            }
        }

        childViewModelBindings.remove(identifier)?.let { old ->
            old.removeStateUpdateListener()
            // Cleanup happens only when a different instance replaces the old one; registering the
            // same instance again keeps it alive.
            if (old.viewModel !== viewModel) old.viewModel.cleanup()
        }

        val newBinding = ChildViewBinding(
            viewModel = viewModel,
            addStateUpdateListener = { viewModel.addStateUpdateListener(stateUpdateListener) },
            removeStateUpdateListener = { viewModel.removeStateUpdateListener(stateUpdateListener) },
        )
        newBinding.addStateUpdateListener.invoke()
        childViewModelBindings[identifier] = newBinding

        bindable.onBindView(viewModel)
    }


    protected fun <ViewModelType, ChildArgsType, ChildStateType> removeChildViewModel(
        identifier: String
    ): ChildViewBinding<ViewModel<ChildArgsType, ChildStateType>, ChildArgsType, ChildStateType>? {
        return childViewModelBindings
            .remove(identifier)
            ?.let {
                // Only detaches the listener. The view model is not cleaned up, so the caller
                // takes that over through the returned binding, or gets null for an unknown key.
                it.removeStateUpdateListener()
                it as ChildViewBinding<ViewModel<ChildArgsType, ChildStateType>, ChildArgsType, ChildStateType>
            }
    }

    protected abstract fun createViewModel(): ViewModelType

    abstract override fun onBindView(viewModel: ViewModelType)

    abstract override fun onStateUpdated(state: StateType)
}
