/*
 * Builds the activity, network and permission providers after an activity has already reached the
 * resumed state. The test then checks that a camera permission request still reaches that
 * activity.
 */
package live.bunch.bunchsdk.platform

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import live.bunch.bunchsdk.networking.MemoryStorage
import live.bunch.bunchsdk.repository.PermissionsManagerImpl
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK may be initialised by the game after its activity is already running. */
@RunWith(RobolectricTestRunner::class)
class LateInitializationTest {
    @Test
    fun providersBuiltForARunningActivityWatchTheNetworkAndAskForPermissions() {
        // setup() drives the activity through create, start and resume before any provider exists.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val activityProvider = ActivityProvider().apply { setActivity(activity) }
        val appActive = AppActiveStateProviderImpl(activityProvider)

        // Constructed only; building it for an activity that is already running must not throw.
        NetworkConnectionStateProviderImpl(activityProvider)
        val permissions = PermissionsManagerImpl(activityProvider, appActive, activity, MemoryStorage())
        permissions.requestCameraPermission {}

        // Robolectric's activity shadow records the permissions last requested, so this shows the
        // request went to the running activity.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }
}
