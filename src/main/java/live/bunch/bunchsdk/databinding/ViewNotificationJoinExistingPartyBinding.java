/*
 * Wraps the view_notification_join_existing_party layout, whose root is itself a
 * TopNotificationLayout, so no child lookups are needed. Both inflate overloads create the view
 * detached, optionally attach it, and pass it to bind.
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

public final class ViewNotificationJoinExistingPartyBinding implements ViewBinding {
  @NonNull
  private final TopNotificationLayout rootView;

  /**
   * Refers to the same object as rootView; bind fills both from one cast of the root.
   */
  @NonNull
  public final TopNotificationLayout topNotificationExisting;

  private ViewNotificationJoinExistingPartyBinding(@NonNull TopNotificationLayout rootView,
      @NonNull TopNotificationLayout topNotificationExisting) {
    this.rootView = rootView;
    this.topNotificationExisting = topNotificationExisting;
  }

  @Override
  @NonNull
  public TopNotificationLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationJoinExistingPartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationJoinExistingPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_notification_join_existing_party, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationJoinExistingPartyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type makes this cast throw ClassCastException, and no binding is built.
    TopNotificationLayout topNotificationExisting = (TopNotificationLayout) rootView;

    return new ViewNotificationJoinExistingPartyBinding((TopNotificationLayout) rootView, topNotificationExisting);
  }
}
