/*
 * Base dialog that owns a view model, themes its inflater and sizes its window by screen shape.
 * The view is created first, then the view model is made once (it survives with the retained
 * instance) and handed to onBindView. Between onResume and onPause a listener forwards changed
 * states to onStateUpdated. Results reach the caller through onResult via produce, and cancel
 * dismisses the dialog.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment

import live.bunch.bunchsdk.internal.Core
import live.bunch.bunchsdk.internal.core
import live.bunch.bunchsdk.platform.NavigationResultProducer
import live.bunch.bunchsdk.ui.tools.getBunchTheme
import live.bunch.bunchsdk.viewmodel.ViewModel

abstract class BaseDialogFragment<ViewModelType : ViewModel<ArgsType, StateType>, ArgsType, StateType, ResultType>
    : DialogFragment(), NavigationResultProducer<ResultType> {

    /**
     * Drops a state equal to the last one. Otherwise it records the state and posts delivery to
     * the root view's queue, skipping it if the fragment has lost its context by the time it runs.
     * The state is recorded even when there is no root view, so that same state is not delivered
     * later unless onPause clears it.
     */
    private val stateUpdateListener = { state: StateType ->
        // Only update if the state has changed.
        if (lastState != state) {
            lastState = state
            if (rootView != null) {
                rootView?.post {
                    if (context != null) {
                        onStateUpdated(state)
                    }
                }
            }
        }
    }

    private var lastState: StateType? = null

    var onResult: ((ResultType) -> Unit)? = null

    override fun produce(result: ResultType) {
        onResult?.invoke(result)
    }

    override fun cancel() = dismiss()

    /**
     * The rootView of the Fragment.
     */
    protected var rootView: ViewGroup? = null
        private set

    protected lateinit var viewModel: ViewModelType

    internal val core: Core get() = core()

    init {
        // Keeps this instance across configuration changes, so viewModel may already be set when
        // the view is recreated.
        retainInstance = true
    }

    override fun onGetLayoutInflater(
        savedInstanceState: Bundle?
    ): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        val context = requireContext()
        val style = context.getBunchTheme()
        val contextThemeWrapper = ContextThemeWrapper(context, style)
        return inflater.cloneInContext(contextThemeWrapper)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return createRootView(requireActivity()).also { rootView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!::viewModel.isInitialized) {
            viewModel = createViewModel()
        }

        onBindView(viewModel)
    }

    override fun onResume() {
        super.onResume()
        viewModel.addStateUpdateListener(stateUpdateListener)

        val screenWidth = resources.displayMetrics.widthPixels
        val isLandscapeScreen = screenWidth > resources.displayMetrics.heightPixels

        // Landscape: 4/7 of the width. Portrait: 70% of the width on screens wider than 600dp,
        // full width otherwise. The height always wraps the content.
        dialog?.window?.setLayout(
            when {
                // Example: a 2400x1080 landscape screen gets 9600 / 7 = 1371 px. A portrait 1600
                // px screen at density 2 is 800 dp, giving 1120 px, while 1200 px is exactly 600
                // dp and gets full width.
                isLandscapeScreen -> (screenWidth * 4) / 7
                activity == null -> {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
                else -> {
                    val dp = screenWidth / resources.displayMetrics.density
                    if (dp > 600f) {
                        (screenWidth * 0.7).toInt()
                    } else {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
            },
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    override fun onPause() {
        super.onPause()

        // Cleared so the first state after resuming is delivered even if it equals the last one
        // seen.
        lastState = null

        viewModel.removeStateUpdateListener(stateUpdateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        rootView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.cleanup()
    }


    protected abstract fun createViewModel(): ViewModelType

    protected open fun createRootView(context: Context): ViewGroup {
        return FrameLayout(context)
    }

    protected abstract fun onBindView(viewModel: ViewModelType)

    protected abstract fun onStateUpdated(state: StateType)
}
