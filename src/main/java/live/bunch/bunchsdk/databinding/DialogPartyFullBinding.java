/*
 * Wraps the dialog_party_full layout, whose root is a SystemDialogLayout, as a ViewBinding. Both
 * inflate overloads lead to bind, and bind stores only the root.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.bunch.bunchsdk.R;
import live.bunch.bunchsdk.ui.components.SystemDialogLayout;

public final class DialogPartyFullBinding implements ViewBinding {
  @NonNull
  private final SystemDialogLayout rootView;

  private DialogPartyFullBinding(@NonNull SystemDialogLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SystemDialogLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPartyFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPartyFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflated root gets matching layout params. Attaching is
    // done by hand, and when attachToParent is true a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dialog_party_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPartyFullBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child views are looked up. A root of any other type fails here with a ClassCastException.
    return new DialogPartyFullBinding((SystemDialogLayout) rootView);
  }
}
