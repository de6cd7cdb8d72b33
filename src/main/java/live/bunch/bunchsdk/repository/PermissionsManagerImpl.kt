/*
 * Tracks camera and microphone runtime permission states in two listener subjects, re-reading them
 * when the app becomes active and after every permission result. Requests already granted complete
 * at once; others keep their callback in one pending field and go through a launcher registered on
 * the activity currently watched. When the result arrives, the pending callback gets success or a
 * PermissionDeniedException and the states are refreshed. The prompt-shown flag lives in storage,
 * and cleanup removes only the app-active listener.
 */
package live.bunch.bunchsdk.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import live.bunch.bunchsdk.platform.ActivityProvider
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.filter

internal class PermissionsManagerImpl(
    private val activityProvider: ActivityProvider,
    appActiveStateProvider: AppActiveStateProvider,
    private val context: Context,
    private val storage: Storage,
) : PermissionsManager {

    /**
     * Starts as UNKNOWN and stays so until the first refresh, which happens only on an app-active
     * event or a permission result.
     */
    private val cameraPermissionsState: ListenerSubject<PermissionState> =
        ListenerSubject(PermissionState.UNKNOWN).apply {
            // We only care about distinct events
            distinctEmissions = true
        }

    private val micPermissionState: ListenerSubject<PermissionState> =
        ListenerSubject(PermissionState.UNKNOWN).apply {
            // We only care about distinct events
            distinctEmissions = true
        }

    /**
     * Holds only one pending request callback; a second request made before the first is answered
     * replaces it.
     */
    private var currentResult: ((Result<Unit>) -> Unit)? = null
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * The filter keeps true values, so permission states are re-read each time the app becomes
     * active; the returned handle is removed in cleanup.
     */
    private val appActiveListener = appActiveStateProvider::listenToIsAppActive
        .filter { it }
        .invoke { updatePermissionStates() }

    init {
        // A launcher is registered for each new activity. While the activity is null, the launcher
        // is null and a request stores its callback without launching anything. The registry is
        // used directly, since the activity may already be started when this is built.
        activityProvider.watchActivity { activity ->
            requestPermissionLauncher = activity
                ?.activityResultRegistry?.register(
                    "live.bunch.bunchsdk.permission",
                    ActivityResultContracts.RequestPermission()
                ) { isGranted ->
                    val result: Result<Unit> = if (isGranted) {
                        Result.success(Unit)
                    } else {
                        Result.failure(PermissionsManager.PermissionDeniedException())
                    }
                    // Cleared before invoking, so a callback that starts a new request keeps its
                    // new pending callback instead of having it wiped here.
                    val callback = currentResult
                    currentResult = null
                    callback?.invoke(result)
                    // Refreshes after the callback so state listeners see the new grant or denial.
                    updatePermissionStates()
                }
        }
    }

    private fun updatePermissionStates() {
        // Both states are checked on every refresh; with distinct emissions, only one that changed
        // reaches its listeners.
        cameraPermissionsState.emit(getPermissionState(Manifest.permission.CAMERA))
        micPermissionState.emit(getPermissionState(Manifest.permission.RECORD_AUDIO))
    }

    /**
     * Never returns UNKNOWN: on API 22, for example, it answers GRANTED without asking the system;
     * on M and later any result other than PERMISSION_GRANTED counts as DENIED.
     */
    private fun getPermissionState(permission: String): PermissionState {
        // Runtime permissions only exist from Android M on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return PermissionState.GRANTED
        return when (
            ContextCompat.checkSelfPermission(context, permission)
        ) {
            PackageManager.PERMISSION_GRANTED -> PermissionState.GRANTED
            else -> PermissionState.DENIED
        }
    }

    private fun obtainPermissionIfNotGranted(
        permission: String,
        result: (Result<Unit>) -> Unit,
    ) {
        // Checked live, not from the cached state, so a granted permission completes synchronously
        // with success and leaves the pending callback untouched.
        if (getPermissionState(permission) == PermissionState.GRANTED) {
            result(Result.success(Unit))
        } else {
            // Stored before launching so the registered result handler finds it.
            currentResult = result
            requestPermissionLauncher?.launch(permission)
        }
    }

    override fun listenToCameraPermissionState(listener: (PermissionState) -> Unit): ListenerHandle {
        return cameraPermissionsState.addListener(listener)
    }

    override fun listenToMicPermissionState(listener: (PermissionState) -> Unit): ListenerHandle {
        return micPermissionState.addListener(listener)
    }

    /**
     * Returns the cached subject value, which can lag behind the system until the next refresh.
     */
    override val currentCameraPermission: PermissionState
        get() = cameraPermissionsState.state

    override val currentMicPermission: PermissionState
        get() = micPermissionState.state

    override fun requestCameraPermission(result: (Result<Unit>) -> Unit) {
        obtainPermissionIfNotGranted(
            Manifest.permission.CAMERA,
            result,
        )
    }

    override fun requestRecordAudioPermission(result: (Result<Unit>) -> Unit) {
        obtainPermissionIfNotGranted(
            Manifest.permission.RECORD_AUDIO,
            result,
        )
    }

    override fun cleanup() {
        appActiveListener.remove()
    }

    /**
     * Read from storage, so the flag persists beyond this instance.
     */
    override val wasPermissionsPromptShown: Boolean
        get() = storage.wasPermissionsPromptShown
    override fun onPermissionsPromptShown() {
        storage.wasPermissionsPromptShown = true
    }
}
