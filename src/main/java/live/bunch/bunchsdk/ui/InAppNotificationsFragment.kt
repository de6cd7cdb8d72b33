/*
 * Shows the head of an in-app notification queue as a single animated banner. The fragment
 * inflates its root under the Bunch theme and reports swipe dismissals to the view model. On each
 * state update it replaces the banner only when the queue head is a different object. Each
 * notification type gets its own layout, and its action buttons call back into the view model. A
 * delayed callback asks the view model to time the banner out, unless another notification has
 * replaced it by then.
 */
package live.bunch.bunchsdk.ui

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children

import live.bunch.bunchsdk.R
import live.bunch.bunchsdk.databinding.FragmentNotificationsBinding
import live.bunch.bunchsdk.databinding.ViewNotificationJoinExistingPartyBinding
import live.bunch.bunchsdk.databinding.ViewNotificationPillBinding
import live.bunch.bunchsdk.databinding.ViewNotificationSignedInBinding
import live.bunch.bunchsdk.databinding.ViewNotificationStartPartyBinding
import live.bunch.bunchsdk.models.PartyMode
import live.bunch.bunchsdk.ui.components.VerticalSwipeDismissContainer
import live.bunch.bunchsdk.ui.tools.ellipsized
import live.bunch.bunchsdk.ui.tools.setStartDrawable
import live.bunch.bunchsdk.viewmodel.InAppNotificationsViewModel

internal class InAppNotificationsFragment :
    BaseFragment<InAppNotificationsViewModel, InAppNotificationsViewModel.NavArgs, InAppNotificationsViewModel.State>() {

    /**
     * Set in createRootView; onStateUpdated dereferences it with !!, so a state update that
     * arrives before the root view exists throws.
     */
    private var binding: FragmentNotificationsBinding? = null
    /**
     * The notification now on screen, or null for none; it is compared by identity, not equality,
     * both when deciding to rebuild and when a timeout fires.
     */
    private var currentNotification: InAppNotificationsViewModel.Notification? = null

    override fun createRootView(context: Context): ViewGroup {
        // Views are inflated through a cloned inflater wrapped in Theme_Bunch, so theme attributes
        // in the layout resolve against that theme rather than the host activity's.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.Theme_Bunch)
        val binding = FragmentNotificationsBinding.inflate(
            layoutInflater.cloneInContext(contextThemeWrapper)
        ).also {
            this.binding = it
        }
        return binding.root
    }

    override fun createViewModel(): InAppNotificationsViewModel {
        return core.getViewModels().inAppNotificationsViewModel()
    }

    override fun onBindView(viewModel: InAppNotificationsViewModel) {
        (binding ?: return).run {
            // A swipe only reports to the view model; this fragment changes the banner only when a
            // later state has a different queue head.
            notificationsContainer.setListener(object : VerticalSwipeDismissContainer.Listener {
                override fun onViewDismissed(dismissedView: View) {
                    viewModel.onNotificationDismissed()
                }
            })
        }
    }

    override fun onStateUpdated(state: InAppNotificationsViewModel.State) {
        // Only the first queued notification is shown; an empty queue yields null, which clears
        // the container and adds nothing.
        val notification = state.notificationQueue.firstOrNull()
        // Identity check: with queue [A, B], a new state still headed by the same A instance
        // returns here, while an equal but newly created A would rebuild the banner.
        if (currentNotification === notification) return
        currentNotification = notification
        binding!!.run {
            // Any banner already showing is animated out before the new one, if any, is added.
            notificationsContainer.children.forEach {
                notificationsContainer.removeViewWithAnimation(it)
            }
            if (notification != null) {
                // The when is an expression with no else, so it must cover every Notification
                // subtype; a new subtype needs a branch here and in the timeout when below.
                when (notification) {
                    is InAppNotificationsViewModel.Notification.BunchAccountLinked -> {
                        // Inflated with attachToRoot false, so the view takes the container's
                        // layout params but is added only through addViewWithAnimation.
                        ViewNotificationPillBinding.inflate(
                            LayoutInflater.from(notificationsContainer.context), notificationsContainer, false
                        ).apply {
                            pillTextView.text =
                                getString(R.string.your_bunch_account_is_now_linked)
                        }.root
                    }
                    is InAppNotificationsViewModel.Notification.SignedIn -> {
                        ViewNotificationSignedInBinding.inflate(
                            LayoutInflater.from(notificationsContainer.context), notificationsContainer, false
                        ).apply {
                            iconAndTextLayout.subtitleTextView.text = notification.displayName
                        }.root
                    }

                    is InAppNotificationsViewModel.Notification.PromptToJoin -> {
                        ViewNotificationStartPartyBinding.inflate(
                            LayoutInflater.from(notificationsContainer.context), notificationsContainer, false
                        ).apply {
                            topNotification.actionButton.setOnClickListener {
                                viewModel.onActionButtonTapped(notification)
                            }
                            // Only voice-only parties replace the message; other modes keep the
                            // layout's own text.
                            if (notification.reservePartyState.partyMode == PartyMode.VOICE_ONLY) {
                                topNotification.messageTextView.text =
                                    getString(R.string.notification_start_voice_party_title)
                            }
                        }.root
                    }

                    is InAppNotificationsViewModel.Notification.JoinExistingParty -> {
                        ViewNotificationJoinExistingPartyBinding.inflate(
                            LayoutInflater.from(notificationsContainer.context), notificationsContainer, false
                        ).apply {
                            topNotificationExisting.actionButton
                                .setStartDrawable(
                                    R.drawable.ic_bunch_mic_on,
                                    ResourcesCompat.getColor(
                                        topNotificationExisting.resources,
                                        R.color.bunch_purple,
                                        null
                                    )
                                )
                            topNotificationExisting.actionButton.setOnClickListener {
                                viewModel.onActionButtonTapped(notification)
                            }
                            // The voice or video format string receives the host's display name,
                            // shortened by ellipsized, as its argument.
                            topNotificationExisting.messageTextView.text = getString(
                                if (notification.reservePartyState.partyMode == PartyMode.VOICE_ONLY) {
                                    R.string.notification_join_existing_voice_party_title
                                } else {
                                    R.string.notification_join_existing_video_party_title
                                },
                                notification.hostProfile.displayName.value.ellipsized()
                            )
                        }.root
                    }
                }.also { notificationsContainer.addViewWithAnimation(it) }.run {
                    // Sign-in and account-linked banners time out after 5 seconds; join prompts
                    // stay for 10 seconds.
                    val timeoutMillis = when (notification) {
                        is InAppNotificationsViewModel.Notification.SignedIn -> {
                            5_000L
                        }
                        is InAppNotificationsViewModel.Notification.BunchAccountLinked -> {
                            5_000L
                        }
                        is InAppNotificationsViewModel.Notification.PromptToJoin -> {
                            10_000L
                        }
                        is InAppNotificationsViewModel.Notification.JoinExistingParty -> {
                            10_000L
                        }
                    }
                    postDelayed({
                        // A stale timer is ignored: if A is shown at 0 s with a 5 s timer, swiped
                        // away at 2 s and replaced by B, the timer firing at 5 s sees B and does
                        // nothing.
                        if (currentNotification === notification) {
                            viewModel.onNotificationTimeout()
                        }
                    }, timeoutMillis)
                }
            }
        }
    }
}
