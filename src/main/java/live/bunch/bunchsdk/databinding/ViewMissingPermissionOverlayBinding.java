/*
 * Binds the view_missing_permission_overlay layout, a LinearLayout root holding a text view and a
 * turn-on button, to typed fields. Either inflate overload builds the layout detached, optionally
 * adds it to a parent, and passes the root to bind, which resolves both children by id before
 * building the binding.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class ViewMissingPermissionOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView textview;

  @NonNull
  public final AppCompatButton turnOnButton;

  private ViewMissingPermissionOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView textview, @NonNull AppCompatButton turnOnButton) {
    this.rootView = rootView;
    this.textview = textview;
    this.turnOnButton = turnOnButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMissingPermissionOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMissingPermissionOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than passed to the inflater; parent
    // must be non-null when it is true, since addView is called on it.
    View root = inflater.inflate(R.layout.view_missing_permission_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMissingPermissionOverlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If textview is missing, the block exits with id set to it and turnOnButton is never looked
    // up; otherwise a missing turnOnButton is the one reported.
    missingId: {
      id = R.id.textview;
      AppCompatTextView textview = ViewBindings.findChildViewById(rootView, id);
      if (textview == null) {
        break missingId;
      }

      id = R.id.turnOnButton;
      AppCompatButton turnOnButton = ViewBindings.findChildViewById(rootView, id);
      if (turnOnButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new ViewMissingPermissionOverlayBinding((LinearLayout) rootView, textview,
          turnOnButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
