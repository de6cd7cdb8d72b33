/*
 * Binds the view_notification_signed_in layout, a FrameLayout root containing an
 * IconAndTextPillNotificationLayout, to a typed field for that child. Either inflate overload
 * produces a detached view, attaches it when asked, then passes it to bind, which finds the child
 * by id.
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
import live.bunch.bunchsdk.ui.components.IconAndTextPillNotificationLayout;

public final class ViewNotificationSignedInBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IconAndTextPillNotificationLayout iconAndTextLayout;

  private ViewNotificationSignedInBinding(@NonNull FrameLayout rootView,
      @NonNull IconAndTextPillNotificationLayout iconAndTextLayout) {
    this.rootView = rootView;
    this.iconAndTextLayout = iconAndTextLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationSignedInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationSignedInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, so a true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.view_notification_signed_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationSignedInBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Only one id is resolved; if icon_and_text_layout is missing, the break leaves id holding it
    // and the exception names it.
    missingId: {
      id = R.id.icon_and_text_layout;
      IconAndTextPillNotificationLayout iconAndTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconAndTextLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ViewNotificationSignedInBinding((FrameLayout) rootView, iconAndTextLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
