/*
 * Binds the dialog_prompt_permissions layout to typed fields: a LinearLayout root, a message
 * TextView and a request-permissions AppCompatButton. inflate builds the view tree and hands it to
 * bind. bind looks up each child by ID in a fixed order. It returns a binding only when both
 * children are found, and otherwise throws, naming the first one it could not find.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class DialogPromptPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final AppCompatButton requestPermissionsButton;

  private DialogPromptPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageTextView, @NonNull AppCompatButton requestPermissionsButton) {
    this.rootView = rootView;
    this.messageTextView = messageTextView;
    this.requestPermissionsButton = requestPermissionsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromptPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromptPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_prompt_permissions, parent, false);
    // parent may be null only when attachToParent is false, since addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromptPermissionsBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up. When a break leaves the labeled block, it
    // still names the child that was missing.
    int id;
    missingId: {
      id = R.id.message_text_view;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.request_permissions_button;
      AppCompatButton requestPermissionsButton = ViewBindings.findChildViewById(rootView, id);
      if (requestPermissionsButton == null) {
        break missingId;
      }

      // The children are checked before the root is cast, so a missing child is reported even when
      // the root type is also wrong.
      return new DialogPromptPermissionsBinding((LinearLayout) rootView, messageTextView,
          requestPermissionsButton);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full resource
    // name, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
