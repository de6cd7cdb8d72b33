/*
 * Binds the view_notification_pill layout, a FrameLayout root around a single text view, and
 * exposes that text view as pillTextView. inflate builds the views detached and optionally
 * attaches them before handing over to bind.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class ViewNotificationPillBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pillTextView;

  private ViewNotificationPillBinding(@NonNull FrameLayout rootView,
      @NonNull TextView pillTextView) {
    this.rootView = rootView;
    this.pillTextView = pillTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationPillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationPillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only supplies layout parameters; the view is
    // added in the next step when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_notification_pill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationPillBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // With a single lookup, a break can only mean pill_text_view is absent, and that name goes
    // into the NullPointerException message.
    missingId: {
      id = R.id.pill_text_view;
      TextView pillTextView = ViewBindings.findChildViewById(rootView, id);
      if (pillTextView == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if bind is handed a view of
      // another type.
      return new ViewNotificationPillBinding((FrameLayout) rootView, pillTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
