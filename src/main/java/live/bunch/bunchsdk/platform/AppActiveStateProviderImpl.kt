package live.bunch.bunchsdk.platform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import live.bunch.bunchsdk.repository.AppActiveStateProvider
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.notNull

class AppActiveStateProviderImpl(
    private val activityProvider: ActivityProvider
) : AppActiveStateProvider {

    /**
     * Starts with no value; repeated equal values are dropped and emissions are debounced by 500
     * ms.
     */
    private val isAppActive = ListenerSubject<Boolean?>(null)
        .apply {
            distinctEmissions = true
            shouldDebounce = true
            debounceTimeoutMillis = 500L
            tag = "isAppActive"
        }

    init {
        // Every activity handed in gets its own observer; resume reports active, stop reports
        // inactive only for the activity held now (an earlier one stops after the next resumes),
        // and other events are ignored.
        activityProvider.watchActivity { activity ->
            activity?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> isAppActive.emit(true)
                    Lifecycle.Event.ON_STOP -> if (activityProvider.activity() === activity) isAppActive.emit(false)
                    else -> Unit
                }
            })
        }
    }

    override fun listenToIsAppActive(
        listener: (Boolean) -> Unit
    ): ListenerHandle {
        return notNull(isAppActive::addListener)(listener)
    }
}
