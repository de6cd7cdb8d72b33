/*
 * Binds the view_expandable_module_layout hierarchy, whose root is a MotionLayout, to typed fields
 * for its bottom sheet, draggable top, half-screen guideline and two content frames. inflate
 * builds the views detached, optionally adds them to a parent, then hands the root to bind, which
 * looks up each child by id in a fixed order. The instance is built only once every lookup
 * succeeds, so every public field is non-null afterwards.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class ViewExpandableModuleLayoutBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final FrameLayout bottomSheet;

  @NonNull
  public final View draggableTop;

  @NonNull
  public final Guideline halfScreenGuideline;

  @NonNull
  public final FrameLayout mainContent;

  /**
   * Holds the same object as the private root, since bind takes it by casting rootView rather than
   * by an id lookup.
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final FrameLayout resizableMainContent;

  private ViewExpandableModuleLayoutBinding(@NonNull MotionLayout rootView,
      @NonNull FrameLayout bottomSheet, @NonNull View draggableTop,
      @NonNull Guideline halfScreenGuideline, @NonNull FrameLayout mainContent,
      @NonNull MotionLayout motionLayout, @NonNull FrameLayout resizableMainContent) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.draggableTop = draggableTop;
    this.halfScreenGuideline = halfScreenGuideline;
    this.mainContent = mainContent;
    this.motionLayout = motionLayout;
    this.resizableMainContent = resizableMainContent;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExpandableModuleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewExpandableModuleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent still supplies layout parameters; a true flag with a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.view_expandable_module_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewExpandableModuleLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block and skips the constructor; id still
    // holds the id that failed, and the code after the block turns it into the exception message.
    // Lookups run in the order shown, so when several views are missing only the first is
    // reported, bottom_sheet before draggable_top and so on.
    missingId: {
      id = R.id.bottom_sheet;
      FrameLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.draggable_top;
      View draggableTop = ViewBindings.findChildViewById(rootView, id);
      if (draggableTop == null) {
        break missingId;
      }

      id = R.id.half_screen_guideline;
      Guideline halfScreenGuideline = ViewBindings.findChildViewById(rootView, id);
      if (halfScreenGuideline == null) {
        break missingId;
      }

      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.resizable_main_content;
      FrameLayout resizableMainContent = ViewBindings.findChildViewById(rootView, id);
      if (resizableMainContent == null) {
        break missingId;
      }

      return new ViewExpandableModuleLayoutBinding((MotionLayout) rootView, bottomSheet,
          draggableTop, halfScreenGuideline, mainContent, motionLayout, resizableMainContent);
    }
    // getResourceName turns the integer id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
