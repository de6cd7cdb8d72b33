/*
 * Binds the fragment_notifications layout, a FrameLayout root, to its one required
 * VerticalSwipeDismissContainer. inflate creates the tree and calls bind. bind either returns the
 * binding or throws a NullPointerException naming notifications_container when that view is
 * absent.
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
import live.bunch.bunchsdk.ui.components.VerticalSwipeDismissContainer;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The container is searched for among the root's descendants, so it need not be a direct child
   * of the FrameLayout.
   */
  @NonNull
  public final VerticalSwipeDismissContainer notificationsContainer;

  private FragmentNotificationsBinding(@NonNull FrameLayout rootView,
      @NonNull VerticalSwipeDismissContainer notificationsContainer) {
    this.rootView = rootView;
    this.notificationsContainer = notificationsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root matching layout params. A true
    // attachToParent with a null parent throws in addView.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.notifications_container;
      VerticalSwipeDismissContainer notificationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationsContainer == null) {
        break missingId;
      }

      // This is reached only once the container exists. The cast then requires the layout root to
      // be a FrameLayout.
      return new FragmentNotificationsBinding((FrameLayout) rootView, notificationsContainer);
    }
    // id still equals R.id.notifications_container, the only ID looked up, so the message always
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
