/*
 * Binds the fragment_overlay layout, a FrameLayout root, to typed fields. These cover the expanded
 * overlay views, eight frames, a motion layout, the bubble overlay, a resizable content view and
 * two included sub-layouts. bind looks up sixteen required children in a fixed order. For each
 * include it finds the container view and immediately wraps it with the matching nested binding.
 * The first absent child stops the work and raises a NullPointerException that names its resource.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;
import live.bunch.bunchsdk.ui.components.expandablemodule.AdaptativeExpandableLayout;
import live.bunch.bunchsdk.ui.components.expandablemodule.ResizableContent;
import live.bunch.bunchsdk.ui.components.overlay.BubbleOverlayView;
import live.bunch.bunchsdk.ui.components.overlay.ExpandedOverlayContent;
import live.bunch.bunchsdk.ui.components.overlay.ExpandedOverlayModule;
import live.bunch.bunchsdk.ui.components.overlay.VideoMotionLayout;

public final class FragmentOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandedOverlayContent expandedOverlay;

  @NonNull
  public final AdaptativeExpandableLayout expandedOverlayContent;

  /**
   * frame1 through frame8 are separate fields, not an array, so code that handles them as a group
   * has to name each one.
   */
  @NonNull
  public final FrameLayout frame1;

  @NonNull
  public final FrameLayout frame2;

  @NonNull
  public final FrameLayout frame3;

  @NonNull
  public final FrameLayout frame4;

  @NonNull
  public final FrameLayout frame5;

  @NonNull
  public final FrameLayout frame6;

  @NonNull
  public final FrameLayout frame7;

  @NonNull
  public final FrameLayout frame8;

  @NonNull
  public final VideoMotionLayout largeParticipantsMotionLayout;

  /**
   * This holds a nested binding, not a View. The included layout's views are reached through it,
   * and its container through its getRoot.
   */
  @NonNull
  public final ViewMissingPermissionOverlayBinding missingPermissionOverlay;

  @NonNull
  public final ExpandedOverlayModule module;

  @NonNull
  public final BubbleOverlayView overlay;

  /**
   * Like missingPermissionOverlay, this is a nested binding built from the passive_overlay
   * container found in bind.
   */
  @NonNull
  public final ViewPassiveStateCtaBinding passiveOverlay;

  @NonNull
  public final ResizableContent resizableContent;

  private FragmentOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandedOverlayContent expandedOverlay,
      @NonNull AdaptativeExpandableLayout expandedOverlayContent, @NonNull FrameLayout frame1,
      @NonNull FrameLayout frame2, @NonNull FrameLayout frame3, @NonNull FrameLayout frame4,
      @NonNull FrameLayout frame5, @NonNull FrameLayout frame6, @NonNull FrameLayout frame7,
      @NonNull FrameLayout frame8, @NonNull VideoMotionLayout largeParticipantsMotionLayout,
      @NonNull ViewMissingPermissionOverlayBinding missingPermissionOverlay,
      @NonNull ExpandedOverlayModule module, @NonNull BubbleOverlayView overlay,
      @NonNull ViewPassiveStateCtaBinding passiveOverlay,
      @NonNull ResizableContent resizableContent) {
    this.rootView = rootView;
    this.expandedOverlay = expandedOverlay;
    this.expandedOverlayContent = expandedOverlayContent;
    this.frame1 = frame1;
    this.frame2 = frame2;
    this.frame3 = frame3;
    this.frame4 = frame4;
    this.frame5 = frame5;
    this.frame6 = frame6;
    this.frame7 = frame7;
    this.frame8 = frame8;
    this.largeParticipantsMotionLayout = largeParticipantsMotionLayout;
    this.missingPermissionOverlay = missingPermissionOverlay;
    this.module = module;
    this.overlay = overlay;
    this.passiveOverlay = passiveOverlay;
    this.resizableContent = resizableContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. With attachToParent true and a null parent, addView
    // throws.
    View root = inflater.inflate(R.layout.fragment_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOverlayBinding bind(@NonNull View rootView) {
    // id tracks the most recent required lookup, so the exception after the block names the view
    // that was not found.
    int id;
    missingId: {
      // Resource IDs here mix camelCase (expandedOverlay) and snake_case
      // (large_participants_motion_layout). Each constant must match the layout's id exactly.
      id = R.id.expandedOverlay;
      ExpandedOverlayContent expandedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (expandedOverlay == null) {
        break missingId;
      }

      id = R.id.expandedOverlayContent;
      AdaptativeExpandableLayout expandedOverlayContent = ViewBindings.findChildViewById(rootView, id);
      if (expandedOverlayContent == null) {
        break missingId;
      }

      id = R.id.frame1;
      FrameLayout frame1 = ViewBindings.findChildViewById(rootView, id);
      if (frame1 == null) {
        break missingId;
      }

      id = R.id.frame2;
      FrameLayout frame2 = ViewBindings.findChildViewById(rootView, id);
      if (frame2 == null) {
        break missingId;
      }

      id = R.id.frame3;
      FrameLayout frame3 = ViewBindings.findChildViewById(rootView, id);
      if (frame3 == null) {
        break missingId;
      }

      id = R.id.frame4;
      FrameLayout frame4 = ViewBindings.findChildViewById(rootView, id);
      if (frame4 == null) {
        break missingId;
      }

      id = R.id.frame5;
      FrameLayout frame5 = ViewBindings.findChildViewById(rootView, id);
      if (frame5 == null) {
        break missingId;
      }

      id = R.id.frame6;
      FrameLayout frame6 = ViewBindings.findChildViewById(rootView, id);
      if (frame6 == null) {
        break missingId;
      }

      id = R.id.frame7;
      FrameLayout frame7 = ViewBindings.findChildViewById(rootView, id);
      if (frame7 == null) {
        break missingId;
      }

      id = R.id.frame8;
      FrameLayout frame8 = ViewBindings.findChildViewById(rootView, id);
      if (frame8 == null) {
        break missingId;
      }

      id = R.id.large_participants_motion_layout;
      VideoMotionLayout largeParticipantsMotionLayout = ViewBindings.findChildViewById(rootView, id);
      if (largeParticipantsMotionLayout == null) {
        break missingId;
      }

      id = R.id.missing_permission_overlay;
      // The include container is taken as a plain View because its concrete type comes from the
      // included layout, not from this one.
      View missingPermissionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (missingPermissionOverlay == null) {
        break missingId;
      }
      // The nested binding is created as soon as its container is found, before module is looked
      // up. Any exception from that call therefore surfaces ahead of the remaining lookups, and
      // does not pass through the missingId path.
      ViewMissingPermissionOverlayBinding binding_missingPermissionOverlay = ViewMissingPermissionOverlayBinding.bind(missingPermissionOverlay);

      id = R.id.module;
      ExpandedOverlayModule module = ViewBindings.findChildViewById(rootView, id);
      if (module == null) {
        break missingId;
      }

      id = R.id.overlay;
      BubbleOverlayView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.passive_overlay;
      // The second include follows the same two steps: find the container by ID, then hand it to
      // the nested binding's bind.
      View passiveOverlay = ViewBindings.findChildViewById(rootView, id);
      if (passiveOverlay == null) {
        break missingId;
      }
      ViewPassiveStateCtaBinding binding_passiveOverlay = ViewPassiveStateCtaBinding.bind(passiveOverlay);

      id = R.id.resizableContent;
      ResizableContent resizableContent = ViewBindings.findChildViewById(rootView, id);
      if (resizableContent == null) {
        break missingId;
      }

      // All sixteen lookups have succeeded at this point. The root is cast to FrameLayout, and a
      // root of another type throws a ClassCastException.
      return new FragmentOverlayBinding((FrameLayout) rootView, expandedOverlay,
          expandedOverlayContent, frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8,
          largeParticipantsMotionLayout, binding_missingPermissionOverlay, module, overlay,
          binding_passiveOverlay, resizableContent);
    }
    // Reached only by a break. getResourceName turns the stored id into a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
