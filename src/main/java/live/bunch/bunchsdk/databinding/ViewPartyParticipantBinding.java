/*
 * Binds the participant tile layout: a BackgroundClipView root plus fourteen named children
 * covering indicators, status text, profile picture, placeholder, overlay, spinner and a video
 * container. inflate builds the view tree, optionally adds it to a parent, then hands it to bind,
 * which resolves every child by ID in a fixed order. The first child not found stops the process
 * with a NullPointerException naming it. Once built, the binding only exposes these references and
 * keeps no other state.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;
import live.bunch.bunchsdk.ui.BackgroundClipView;

public final class ViewPartyParticipantBinding implements ViewBinding {
  @NonNull
  private final BackgroundClipView rootView;

  @NonNull
  public final ImageView badNetworkStatusIndicator;

  @NonNull
  public final ImageView downloadingArrowImage;

  @NonNull
  public final FrameLayout gameStatusLayout;

  @NonNull
  public final TextView gameStatusText;

  /**
   * Declared as plain View, so callers get no widget-specific methods on it; the same holds for
   * tintOverlay.
   */
  @NonNull
  public final View isSpeakingOutline;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final ImageView lowBatteryIndicator;

  @NonNull
  public final LinearLayout mediaStates;

  @NonNull
  public final ImageView micOffIndicator;

  @NonNull
  public final TextView noProfilePicPlaceholder;

  @NonNull
  public final TextView playerNameTextView;

  @NonNull
  public final ImageView profilePictureImageView;

  @NonNull
  public final View tintOverlay;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Takes the views in the same order as the fields; bind is its only caller, so every reference
   * has been checked non-null before it runs.
   */
  private ViewPartyParticipantBinding(@NonNull BackgroundClipView rootView,
      @NonNull ImageView badNetworkStatusIndicator, @NonNull ImageView downloadingArrowImage,
      @NonNull FrameLayout gameStatusLayout, @NonNull TextView gameStatusText,
      @NonNull View isSpeakingOutline, @NonNull ProgressBar loadingSpinner,
      @NonNull ImageView lowBatteryIndicator, @NonNull LinearLayout mediaStates,
      @NonNull ImageView micOffIndicator, @NonNull TextView noProfilePicPlaceholder,
      @NonNull TextView playerNameTextView, @NonNull ImageView profilePictureImageView,
      @NonNull View tintOverlay, @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.badNetworkStatusIndicator = badNetworkStatusIndicator;
    this.downloadingArrowImage = downloadingArrowImage;
    this.gameStatusLayout = gameStatusLayout;
    this.gameStatusText = gameStatusText;
    this.isSpeakingOutline = isSpeakingOutline;
    this.loadingSpinner = loadingSpinner;
    this.lowBatteryIndicator = lowBatteryIndicator;
    this.mediaStates = mediaStates;
    this.micOffIndicator = micOffIndicator;
    this.noProfilePicPlaceholder = noProfilePicPlaceholder;
    this.playerNameTextView = playerNameTextView;
    this.profilePictureImageView = profilePictureImageView;
    this.tintOverlay = tintOverlay;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public BackgroundClipView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPartyParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater gives the root no container layout parameters; the caller must
    // attach it and supply parameters itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPartyParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and attachment happens in the next step, so the same root
    // view is returned whether or not it is added; attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.view_party_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPartyParticipantBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it holds the ID that failed; for example, if
    // the first five children exist but loading_spinner does not, the break leaves id equal to
    // R.id.loading_spinner.
    int id;
    // Each null check breaks out of this labelled block, skipping the constructor and falling
    // through to the error path below; checks run in field order, so only the first missing view
    // is reported.
    missingId: {
      id = R.id.bad_network_status_indicator;
      ImageView badNetworkStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (badNetworkStatusIndicator == null) {
        break missingId;
      }

      id = R.id.downloading_arrow_image;
      ImageView downloadingArrowImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadingArrowImage == null) {
        break missingId;
      }

      id = R.id.game_status_layout;
      FrameLayout gameStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (gameStatusLayout == null) {
        break missingId;
      }

      id = R.id.game_status_text;
      TextView gameStatusText = ViewBindings.findChildViewById(rootView, id);
      if (gameStatusText == null) {
        break missingId;
      }

      id = R.id.is_speaking_outline;
      View isSpeakingOutline = ViewBindings.findChildViewById(rootView, id);
      if (isSpeakingOutline == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.low_battery_indicator;
      ImageView lowBatteryIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryIndicator == null) {
        break missingId;
      }

      id = R.id.media_states;
      LinearLayout mediaStates = ViewBindings.findChildViewById(rootView, id);
      if (mediaStates == null) {
        break missingId;
      }

      id = R.id.mic_off_indicator;
      ImageView micOffIndicator = ViewBindings.findChildViewById(rootView, id);
      if (micOffIndicator == null) {
        break missingId;
      }

      id = R.id.no_profile_pic_placeholder;
      TextView noProfilePicPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (noProfilePicPlaceholder == null) {
        break missingId;
      }

      id = R.id.player_name_text_view;
      TextView playerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (playerNameTextView == null) {
        break missingId;
      }

      id = R.id.profile_picture_image_view;
      ImageView profilePictureImageView = ViewBindings.findChildViewById(rootView, id);
      if (profilePictureImageView == null) {
        break missingId;
      }

      id = R.id.tint_overlay;
      View tintOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tintOverlay == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // The root is cast only after all fourteen children are found, so a root of the wrong type
      // with all children present throws ClassCastException rather than the missing-view error.
      return new ViewPartyParticipantBinding((BackgroundClipView) rootView,
          badNetworkStatusIndicator, downloadingArrowImage, gameStatusLayout, gameStatusText,
          isSpeakingOutline, loadingSpinner, lowBatteryIndicator, mediaStates, micOffIndicator,
          noProfilePicPlaceholder, playerNameTextView, profilePictureImageView, tintOverlay,
          videoContainer);
    }
    // Continuing the example, getResourceName yields a name in the form
    // package:id/loading_spinner, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
