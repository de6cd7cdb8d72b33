/*
 * Puts the SDK's screens, dialogs and outside links on top of whatever activity the
 * ActivityProvider currently supplies. Most calls go through runOnUiThread, which queues the work
 * on an OpHandler and later runs it on that activity's UI thread. A listener pauses the queue
 * while the app is inactive and resumes it when the app is active again. Each supplied activity
 * gets two added containers: a full-screen one for the overlay fragment and a wrap-content one
 * holding the in-app notifications fragment. Before overlay navigation, PartyRestoreCoordinator
 * decides whether a rejoin dialog comes first.
 */
package live.bunch.bunchsdk.platform

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.net.URL
import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.TerminalActionState
import live.bunch.bunchsdk.internal.BuildType
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.metrics.GeneralScreenMetricsModelImpl
import live.bunch.bunchsdk.metrics.MetricsTracker
import live.bunch.bunchsdk.metrics.ValidMetricsButton
import live.bunch.bunchsdk.metrics.ValidMetricsScreen
import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.repository.AppActiveStateProvider
import live.bunch.bunchsdk.repository.DeeplinkRepository
import live.bunch.bunchsdk.repository.PartyRestoreCoordinator
import live.bunch.bunchsdk.repository.SystemPermission
import live.bunch.bunchsdk.tools.OpHandler
import live.bunch.bunchsdk.tools.OpHandlerImpl
import live.bunch.bunchsdk.tools.queueOp
import live.bunch.bunchsdk.ui.GuestWelcomeFragment
import live.bunch.bunchsdk.ui.InAppNotificationsFragment
import live.bunch.bunchsdk.ui.OverlayFragment
import live.bunch.bunchsdk.ui.PartyFullFragment
import live.bunch.bunchsdk.ui.PermissionsRequiredFragment
import live.bunch.bunchsdk.ui.PromptPermissionsFragment
import live.bunch.bunchsdk.ui.tools.appName
import live.bunch.bunchsdk.viewmodel.GuestWelcomeViewModel
import live.bunch.bunchsdk.viewmodel.OverlayViewModel
import live.bunch.bunchsdk.viewmodel.PartyFullViewModel
import live.bunch.bunchsdk.viewmodel.PermissionsRequiredViewModel
import live.bunch.bunchsdk.viewmodel.PromptPermissionsViewModel

/**
 * @param activityProvider used to navigate on
 */
internal class NavigatorImpl(
    private val activityProvider: ActivityProvider,
    val partyRestoreCoordinator: PartyRestoreCoordinator,
    private val deeplinkRepository: DeeplinkRepository,
    appActiveStateProvider: AppActiveStateProvider,
    private val buildType: BuildType,
    private val logger: Logger,
    private val metricsTracker: MetricsTracker,
    private val gameKey: GameKey,
) : Navigator {

    /**
     * Stores navigation requests that were requested while the app was inactive, so they can be performed when the
     * app becomes active again.
     */
    private val navigationQueue: OpHandler = OpHandlerImpl(
        logger = logger,
    )

    /**
     * Registers both listeners once, at construction, so every later activity and every change in
     * active state is handled without further calls.
     */
    init {

        // prevent displaying UI over inactive apps
        appActiveStateProvider.listenToIsAppActive {
            // While paused, queued operations wait rather than being dropped; resuming lets them
            // run in the order they were queued.
            if (it) {
                navigationQueue.resume()
            } else {
                navigationQueue.pause()
            }
        }

        // A null activity is skipped. The findViewById checks make the callback idempotent, so an
        // activity reported more than once gets only one container of each kind.
        activityProvider.watchActivity { activity ->
            if (activity == null) return@watchActivity
            // create the fragment container and add it to the activity
            if (activity.findViewById<View?>(FRAGMENT_CONTAINER_ID) == null) {
                // addContentView stacks the container above the activity's own content.
                // MATCH_PARENT on both axes lets an overlay fragment cover the whole window.
                activity.addContentView(
                    FrameLayout(activity)
                        .apply { id = FRAGMENT_CONTAINER_ID },
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ),
                )
            }

            // The notifications fragment is attached only when this container is newly created, so
            // it is never attached twice to the same activity.
            if (activity.findViewById<View?>(NOTIFICATIONS_FRAGMENT_CONTAINER_ID) == null) {
                activity.addContentView(
                    FrameLayout(activity)
                        .apply { id = NOTIFICATIONS_FRAGMENT_CONTAINER_ID },
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ),
                )

                // Reuses a fragment already registered under this container id instead of creating
                // a second InAppNotificationsFragment.
                val fragmentManager = activity.supportFragmentManager
                fragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(
                        NOTIFICATIONS_FRAGMENT_CONTAINER_ID,
                        fragmentManager.findFragmentById(NOTIFICATIONS_FRAGMENT_CONTAINER_ID)
                            ?: InAppNotificationsFragment(),
                        NOTIFICATIONS_FRAGMENT_TAG,
                    )
                    .commit()
            }
        }
    }

    /**
     * Reports true once the replace transaction has been committed. The commit is asynchronous, so
     * the fragment may not be visible yet.
     */
    private fun navigateToOverlayInternal(onComplete: (Boolean) -> Unit, navArgs: OverlayViewModel.NavArgs) {
        runOnUiThread {
            navigateTo(FRAGMENT_CONTAINER_ID) {
                OverlayFragment().apply { arguments = navArgs.toBundle() }
            }
            onComplete(true)
        }
    }

    /**
     * The dialog appears only when both the coordinator asks for confirmation and
     * navArgs.shouldAskToConfirmToJoin is set. For example, if the coordinator says true but the
     * flag is false, the restore is confirmed and the overlay opens directly.
     */
    override fun navigateToOverlay(navArgs: OverlayViewModel.NavArgs, onComplete: (Boolean) -> Unit) {
        partyRestoreCoordinator.shouldAskConfirmationRestoreParty {
            if (it && navArgs.shouldAskToConfirmToJoin) {
                // The dialog is itself a queued operation, and its callback queues a second one
                // through navigateToOverlayInternal. The queue does not block in between, because
                // an operation completes as soon as the dialog is shown.
                confirmRejoinParty { confirmed ->
                    if (confirmed) {
                        partyRestoreCoordinator.confirmRestoreParty()
                        navigateToOverlayInternal(onComplete, navArgs)
                    } else {
                        partyRestoreCoordinator.denyRestoreParty()
                        // Declining still reports true, even though no overlay is opened.
                        onComplete(true)
                    }
                }
            } else {
                partyRestoreCoordinator.confirmRestoreParty()
                navigateToOverlayInternal(onComplete, navArgs)
            }
        }
    }

    /**
     * If the app is not installed, the store is opened instead. Otherwise the party link is
     * offered through a chooser with no title.
     */
    override fun navigateToBunchAppParty(partyLink: URL) {
        runOnUiThread {
            if (!deeplinkRepository.hasBunchInstalled()) {
                openPlayStore()
            } else {
                val shareIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(partyLink.toString())
                }
                // This startActivity is the receiver activity's own method, supplied by the
                // AppCompatActivity receiver of runOnUiThread.
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }
    }

    override fun sharePartyLink(partyLink: URL) {
        runOnUiThread {
            val message = activityProvider.requireActivity().getString(R.string.lets_play_gamename)
            // Fills the resource's format placeholders with appName and then the link text, in
            // that argument order.
            val textToSend = String.format(message, appName, partyLink.toString())
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, textToSend)
                type = "text/plain"
            }
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }

    /**
     * The screen metric is entered before the dialog is shown. It is exited in each of the three
     * ways out, and each of those paths calls onConfirmed once.
     */
    override fun confirmLeaveParty(onConfirmed: (Boolean) -> Unit) {
        runOnUiThread {
            val screenMetricsModel = GeneralScreenMetricsModelImpl(
                metricsTracker,
                gameKey.value,
                ValidMetricsScreen.ConfirmLeavePartyDialog(),
            )
            screenMetricsModel.onEntered()
            // this is the queued activity, so the dialog is tied to that activity's window.
            AlertDialog.Builder(this)
                .setMessage(activityProvider.requireActivity().getString(R.string.are_you_sure_leave_party))
                .setPositiveButton(R.string.yes_leave) { _, _ ->
                    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertConfirm())
                        .onPressed()
                    screenMetricsModel.onExited()
                    onConfirmed(true)
                }
                .setNegativeButton(R.string.nevermind) { _, _ ->
                    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertCancel())
                        .onPressed()
                    screenMetricsModel.onExited()
                    onConfirmed(false)
                }
                // Back or an outside tap answers like the negative button, without its press.
                .setOnCancelListener {
                    screenMetricsModel.onExited()
                    onConfirmed(false)
                }
                .show()
        }
    }

    /**
     * Follows the same metrics and callback pattern as confirmLeaveParty, but with the rejoin
     * screen and its strings.
     */
    override fun confirmRejoinParty(onConfirmed: (Boolean) -> Unit) {
        runOnUiThread {
            val screenMetricsModel = GeneralScreenMetricsModelImpl(
                metricsTracker,
                gameKey.value,
                ValidMetricsScreen.RejoinPartyDialog(),
            )
            screenMetricsModel.onEntered()
            AlertDialog.Builder(this)
                .setMessage(activityProvider.requireActivity().getString(R.string.it_looks_like))
                .setPositiveButton(R.string.join) { _, _ ->
                    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertConfirm())
                        .onPressed()
                    screenMetricsModel.onExited()
                    onConfirmed(true)
                }
                .setNegativeButton(R.string.no_thanks) { _, _ ->
                    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertCancel())
                        .onPressed()
                    screenMetricsModel.onExited()
                    onConfirmed(false)
                }
                .setOnCancelListener {
                    screenMetricsModel.onExited()
                    onConfirmed(false)
                }
                .show()
        }
    }

    /**
     * show(transaction, tag) commits the fresh transaction itself. Nothing checks for a fragment
     * already showing under the same tag, so each call adds another instance.
     */
    override fun promptPermissions(missingPermissions: Set<SystemPermission>) {
        runOnUiThread {
            PromptPermissionsFragment()
                .apply { arguments = PromptPermissionsViewModel.NavArgs(missingPermissions).toBundle() }
                .show(supportFragmentManager.beginTransaction(), "permissions-prompt")
        }
    }

    override fun navigateToPermissionsRequired(missingPermissions: Set<SystemPermission>) {
        runOnUiThread {
            PermissionsRequiredFragment()
                .apply { arguments = PermissionsRequiredViewModel.NavArgs(missingPermissions).toBundle() }
                .show(supportFragmentManager.beginTransaction(), "permissions-required")
        }
    }

    /**
     * hostName is reduced to its raw value so it can go into the bundle.
     */
    override fun navigateToGuestStart(
        hostName: DisplayName?,
        prefilledUsername: String?,
        onResult: (TerminalActionState) -> Unit,
    ) {
        runOnUiThread {
            GuestWelcomeFragment()
                .apply {
                    arguments = GuestWelcomeViewModel.NavArgs(
                        hostName?.value,
                        prefilledUsername
                    ).toBundle()
                    // The callback is set on the instance rather than in arguments, because a
                    // lambda cannot be stored in a Bundle.
                    this.onResult = onResult
                }
                .show(supportFragmentManager.beginTransaction(), "guest-start")
        }
    }

    /**
     * NavArgs carries no values here; it only gives the fragment a bundle in its expected shape.
     */
    override fun navigateToPartyFull() {
        runOnUiThread {
            PartyFullFragment()
                .apply { arguments = PartyFullViewModel.NavArgs().toBundle() }
                .show(supportFragmentManager.beginTransaction(), "party-full")
        }
    }

    override fun navigateToAppSettings() {
        runOnUiThread {
            // packageName belongs to the receiver activity, so the settings page opened is the
            // host app's.
            val packageUri = Uri.fromParts("package", packageName, null)
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .apply { data = packageUri }
                .also { startActivity(it) }
        }
    }

    /**
     * Does nothing when the overlay container is empty.
     */
    override fun closeOverlay() {
        runOnUiThread {
            val fm = supportFragmentManager
            fm.findFragmentById(FRAGMENT_CONTAINER_ID)?.let { fragment ->
                fm.beginTransaction()
                    .setReorderingAllowed(true)
                    .remove(fragment)
                    .commitNow()
            }
        }
    }

    /**
     * Unlike navigateToBunchAppParty, the deeplink is launched directly on the current activity,
     * with no chooser.
     */
    override fun authenticateThroughSdk(deeplink: URL) {
        runOnUiThread {
            if (!deeplinkRepository.hasBunchInstalled()) {
                openPlayStore()
            } else {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink.toString())
                }
                activityProvider.requireActivity().startActivity(intent)
            }
        }
    }

    /**
     * The build check runs before queueing, so Prod and Beta calls never enter the navigation
     * queue. Only message is shown, prefixed with DEBUG.
     */
    override fun showError(message: String, throwable: Throwable) {
        // don't show UI for non-debug builds
        if (buildType == BuildType.Prod || buildType == BuildType.Beta) return
        runOnUiThread {
            val screenMetricsModel = GeneralScreenMetricsModelImpl(
                metricsTracker,
                gameKey.value,
                ValidMetricsScreen.ErrorDialog(),
            )
            screenMetricsModel.onEntered()
            AlertDialog.Builder(this)
                .setMessage("DEBUG: $message")
                .setNeutralButton(R.string.common_okay) { _, _ ->
                    screenMetricsModel.GeneralButtonMetricsModelImpl(ValidMetricsButton.AlertConfirm())
                        .onPressed()
                    screenMetricsModel.onExited()
                }
                .show()
        }
    }

    /**
     * Both legal links share openLegalLink and differ only in the URL.
     */
    override fun navigateToTermsOfService() {
        openLegalLink("https://company.example/terms-of-service")
    }

    override fun navigateToPrivacyPolicy() {
        openLegalLink("https://company.example/privacy-policy")
    }

    /**
     * Runs straight away on the caller's thread and bypasses the queue, so it is neither paused
     * while the app is inactive nor ordered with the other navigations.
     */
    private fun openLegalLink(urlString: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(urlString)
        }
        ContextCompat.startActivity(activityProvider.requireActivity(), intent, null)
    }

    /**
     * Helper. Runs the given operation on the UI thread and ensures it is serialized
     * with other navigation operations.
     */
    private fun runOnUiThread(operation: AppCompatActivity.() -> Unit) {
        // The activity is looked up when the work runs, not when it is queued, so a paused
        // operation targets whichever activity is current on resume. Completion is reported as
        // success right after the operation returns. With no retries, each operation runs once.
        queueOp(
            opHandler = navigationQueue,
            work = { completion ->
                val activity = activityProvider.requireActivity()
                activity.runOnUiThread {
                    activity.operation()
                    completion(Result.success(Unit))
                }
            },
            shouldRetryError = { false },
            onCompleted = { },
        )
    }

    /**
     * If the container already holds a fragment, createFragment is never called. For example, with
     * an overlay already showing, a second navigateToOverlay keeps the existing fragment and its
     * old arguments.
     */
    private fun navigateTo(id: Int, createFragment: () -> Fragment) {
        val fragmentManager = activityProvider.requireActivity().supportFragmentManager
        val fragment = fragmentManager.findFragmentById(id) ?: createFragment()
        fragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(
                id,
                fragment,
            )
            .commit()
    }

    private fun openPlayStore() {
        val activity = activityProvider.requireActivity()
        // The package to look up comes from the build type rather than from the host app.
        val packageName = buildType.bunchPackages.publicPackageName
        // The market scheme is tried first. If no installed app handles it,
        // ActivityNotFoundException switches to the web store page for the same package.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    companion object {
        /**
         * Generated once when the class loads, so every activity receives containers with the same
         * ids. These ids do not collide with others produced by generateViewId.
         */
        internal val FRAGMENT_CONTAINER_ID = View.generateViewId()
        internal val NOTIFICATIONS_FRAGMENT_CONTAINER_ID = View.generateViewId()
        /**
         * The tag registers the notifications fragment in each activity's fragment manager.
         */
        private const val NOTIFICATIONS_FRAGMENT_TAG = "bunchsdk-notifications"
    }
}
