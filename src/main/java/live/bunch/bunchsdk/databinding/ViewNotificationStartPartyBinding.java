/*
 * Wraps the view_notification_start_party layout, whose root view is itself a
 * TopNotificationLayout, so topNotification and the root are one object. inflate creates the view
 * detached, adds it to parent when attachToParent is true, and binds it.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.bunch.bunchsdk.R;
import live.bunch.bunchsdk.ui.components.TopNotificationLayout;

public final class ViewNotificationStartPartyBinding implements ViewBinding {
  @NonNull
  private final TopNotificationLayout rootView;

  @NonNull
  public final TopNotificationLayout topNotification;

  private ViewNotificationStartPartyBinding(@NonNull TopNotificationLayout rootView,
      @NonNull TopNotificationLayout topNotification) {
    this.rootView = rootView;
    this.topNotification = topNotification;
  }

  @Override
  @NonNull
  public TopNotificationLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationStartPartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationStartPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent can be null only when attachToParent is false, since addView is then skipped.
    View root = inflater.inflate(R.layout.view_notification_start_party, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationStartPartyBinding bind(@NonNull View rootView) {
    // Casting null never throws, so without this check a null root would pass the cast and the
    // binding would hold null in its @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TopNotificationLayout topNotification = (TopNotificationLayout) rootView;

    return new ViewNotificationStartPartyBinding((TopNotificationLayout) rootView, topNotification);
  }
}
