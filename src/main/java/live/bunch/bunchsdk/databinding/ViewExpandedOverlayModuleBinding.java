/*
 * Binds the view_expanded_overlay_module layout, which is inflated into a caller-supplied parent,
 * to thirteen typed fields covering its action and media panels, its call and media buttons, the
 * party code views, a handle view and a RecyclerView. inflate attaches the layout to the parent
 * and then binds the parent itself, so the root returned by getRoot is the caller's container
 * rather than a view from the layout. bind resolves every child by id before constructing, so a
 * constructed binding always has all thirteen fields set.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class ViewExpandedOverlayModuleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout actionPanel;

  @NonNull
  public final AppCompatImageView endCallButton;

  @NonNull
  public final View handle;

  @NonNull
  public final LinearLayout mediaActions;

  @NonNull
  public final AppCompatImageView micButton;

  @NonNull
  public final AppCompatImageView muteButton;

  @NonNull
  public final AppCompatTextView partyCodeCaptionTextview;

  @NonNull
  public final LinearLayout partyCodeContainer;

  @NonNull
  public final AppCompatTextView partyCodeTextview;

  @NonNull
  public final AppCompatImageView partyLockedButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatImageView switchCameraButton;

  @NonNull
  public final AppCompatImageView videoButton;

  private ViewExpandedOverlayModuleBinding(@NonNull View rootView,
      @NonNull LinearLayout actionPanel, @NonNull AppCompatImageView endCallButton,
      @NonNull View handle, @NonNull LinearLayout mediaActions, @NonNull AppCompatImageView micButton,
      @NonNull AppCompatImageView muteButton, @NonNull AppCompatTextView partyCodeCaptionTextview,
      @NonNull LinearLayout partyCodeContainer, @NonNull AppCompatTextView partyCodeTextview,
      @NonNull AppCompatImageView partyLockedButton, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatImageView switchCameraButton, @NonNull AppCompatImageView videoButton) {
    this.rootView = rootView;
    this.actionPanel = actionPanel;
    this.endCallButton = endCallButton;
    this.handle = handle;
    this.mediaActions = mediaActions;
    this.micButton = micButton;
    this.muteButton = muteButton;
    this.partyCodeCaptionTextview = partyCodeCaptionTextview;
    this.partyCodeContainer = partyCodeContainer;
    this.partyCodeTextview = partyCodeTextview;
    this.partyLockedButton = partyLockedButton;
    this.recyclerView = recyclerView;
    this.switchCameraButton = switchCameraButton;
    this.videoButton = videoButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExpandedOverlayModuleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because it both receives the inflated views and becomes the root that
    // bind searches; a null one fails here with "parent" as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater adds the inflated views to parent;
    // the return value is dropped because parent is what gets bound.
    inflater.inflate(R.layout.view_expanded_overlay_module, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewExpandedOverlayModuleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run from action_panel down to video_button; the first one that returns null breaks
    // out with id still naming it, so only that view appears in the exception even when several
    // are absent. For example, a layout lacking both mic_button and video_button reports
    // mic_button.
    missingId: {
      id = R.id.action_panel;
      LinearLayout actionPanel = ViewBindings.findChildViewById(rootView, id);
      if (actionPanel == null) {
        break missingId;
      }

      id = R.id.end_call_button;
      AppCompatImageView endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.handle;
      View handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.media_actions;
      LinearLayout mediaActions = ViewBindings.findChildViewById(rootView, id);
      if (mediaActions == null) {
        break missingId;
      }

      id = R.id.mic_button;
      AppCompatImageView micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.mute_button;
      AppCompatImageView muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.party_code_caption_textview;
      AppCompatTextView partyCodeCaptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (partyCodeCaptionTextview == null) {
        break missingId;
      }

      id = R.id.party_code_container;
      LinearLayout partyCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (partyCodeContainer == null) {
        break missingId;
      }

      id = R.id.party_code_textview;
      AppCompatTextView partyCodeTextview = ViewBindings.findChildViewById(rootView, id);
      if (partyCodeTextview == null) {
        break missingId;
      }

      id = R.id.party_locked_button;
      AppCompatImageView partyLockedButton = ViewBindings.findChildViewById(rootView, id);
      if (partyLockedButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switch_camera_button;
      AppCompatImageView switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.video_button;
      AppCompatImageView videoButton = ViewBindings.findChildViewById(rootView, id);
      if (videoButton == null) {
        break missingId;
      }

      // Reached only once all thirteen lookups have returned non-null views, so the constructor
      // never receives null.
      return new ViewExpandedOverlayModuleBinding(rootView, actionPanel, endCallButton, handle,
          mediaActions, micButton, muteButton, partyCodeCaptionTextview, partyCodeContainer,
          partyCodeTextview, partyLockedButton, recyclerView, switchCameraButton, videoButton);
    }
    // Runs only after a break; getResourceName turns the failing integer id into its
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
