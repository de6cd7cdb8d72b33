/*
 * Reports whether the device has network connectivity by registering one ConnectivityManager
 * callback while a watched activity is alive and pushing its results into a ListenerSubject. At
 * construction it hooks each activity the ActivityProvider hands over. That activity's ON_CREATE
 * registers the callback and its ON_DESTROY unregisters it. onAvailable emits true and onLost
 * emits false, and callers subscribe through listenToNetworkConnectionChange.
 */
package live.bunch.bunchsdk.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import live.bunch.bunchsdk.repository.NetworkConnectionStateProvider
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.notNull

internal class NetworkConnectionStateProviderImpl(
    activityProvider: ActivityProvider
) : NetworkConnectionStateProvider {
    /**
     * Starts at null, meaning no callback has fired yet, while listeners take a plain Boolean, so
     * subscription goes through notNull().
     */
    internal val isNetworkConnected = ListenerSubject<Boolean?>(null).also {
        it.distinctEmissions = true
        it.tag = "isNetworkConnected"
    }
    // Set before init: watchActivity replays ON_CREATE at once when the activity is already created.
    private val networkRequest: NetworkRequest = NetworkRequest.Builder().build()

    /**
     * Lazy, so one instance is built on first use and then reused, since unregisterNetworkCallback
     * has to receive the same object that was registered.
     */
    private val networkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                isNetworkConnected.emit(true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                isNetworkConnected.emit(false)
            }
        }
    }

    init {
        activityProvider.watchActivity { activity: AppCompatActivity? ->
            activity?.lifecycle?.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_CREATE) {
                        getConnectivityManager(activity)?.registerNetworkCallback(
                            networkRequest,
                            networkCallback
                        )
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        getConnectivityManager(activity)?.unregisterNetworkCallback(
                            networkCallback
                        )
                    }
                })
        }
    }

    /**
     * Returns null instead of throwing when the service lookup is not a ConnectivityManager, and
     * the safe calls above then skip registering or unregistering.
     */
    private fun getConnectivityManager(context: Context): ConnectivityManager? {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    override fun listenToNetworkConnectionChange(listener: (isNetworkConnected: Boolean) -> Unit): ListenerHandle {
        return isNetworkConnected::addListener.notNull()(listener)
    }
}
