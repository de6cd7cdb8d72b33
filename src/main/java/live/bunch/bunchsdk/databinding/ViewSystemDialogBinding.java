/*
 * Binds the system dialog layout: title and message text plus positive and negative Material
 * buttons. As with the top notification binding, inflate places the layout's views directly into
 * the supplied parent and binds that parent, so getRoot returns the caller's own container. bind
 * searches for the message, negative button, positive button and title in that order and throws on
 * the first one absent.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import java.util.Objects;

import live.bunch.bunchsdk.R;

public final class ViewSystemDialogBinding implements ViewBinding {
  /**
   * Kept as plain View since bind accepts any container and does no cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final MaterialButton positiveButton;

  @NonNull
  public final TextView titleTextView;

  private ViewSystemDialogBinding(@NonNull View rootView, @NonNull TextView messageTextView,
      @NonNull MaterialButton negativeButton, @NonNull MaterialButton positiveButton,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.messageTextView = messageTextView;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSystemDialogBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, with parent as the exception message.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_system_dialog, parent);
    // Binding the parent works because the previous call attached the inflated children to it;
    // inflate's return value is not needed.
    return bind(parent);
  }

  @NonNull
  public static ViewSystemDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_text_view;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.negative_button;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ViewSystemDialogBinding(rootView, messageTextView, negativeButton,
          positiveButton, titleTextView);
    }
    // The exception carries the resource name of the first absent child, for example
    // package:id/negative_button when the message view exists but the negative button does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
