/*
 * Holds direct references to the four child views of the top notification layout, so callers reach
 * the button, divider, icon and message text without repeated lookups. The layout is inflated
 * straight into a parent the caller supplies, and that parent becomes the binding's root rather
 * than a new view. bind then finds each child by ID and stops at the first one it cannot find,
 * naming it in the exception.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

import live.bunch.bunchsdk.R;

public final class ViewNotificationTopBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView messageTextView;

  private ViewNotificationTopBinding(@NonNull View rootView, @NonNull AppCompatButton actionButton,
      @NonNull View divider, @NonNull ImageView iconImageView,
      @NonNull TextView messageTextView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.divider = divider;
    this.iconImageView = iconImageView;
    this.messageTextView = messageTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationTopBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is both the attachment target and the view searched by bind, so a null parent
    // would leave nothing to bind against.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent, so its return value is
    // ignored and parent is searched instead.
    inflater.inflate(R.layout.view_notification_top, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNotificationTopBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after any break, it still holds the ID of the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon_image_view;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.message_text_view;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      return new ViewNotificationTopBinding(rootView, actionButton, divider, iconImageView,
          messageTextView);
    }
    // Turns the numeric ID into its resource name, in the form package:id/divider, so the message
    // names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
