/*
 * Wraps the LinearLayout root of the view_end_call_drop_here layout, and binds no child views.
 * Both inflate overloads end in bind, which casts the view to LinearLayout.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.bunch.bunchsdk.R;

public final class ViewEndCallDropHereBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewEndCallDropHereBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEndCallDropHereBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEndCallDropHereBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_end_call_drop_here, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEndCallDropHereBinding bind(@NonNull View rootView) {
    // Casting null never throws, so without this check a null root would become a binding whose
    // root is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewEndCallDropHereBinding((LinearLayout) rootView);
  }
}
