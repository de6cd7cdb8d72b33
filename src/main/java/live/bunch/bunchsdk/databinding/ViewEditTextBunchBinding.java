/*
 * Binds the view_edit_text_bunch layout to typed fields for a container view, an error
 * ImageButton, a hint TextView and a Guideline. The layout is inflated directly into a
 * caller-supplied parent. inflate attaches the content to that parent and binds the parent itself,
 * so getRoot returns the caller's view. bind needs all four children and throws a
 * NullPointerException naming the first one missing.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class ViewEditTextBunchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * The container is typed only as View, so callers needing a more specific type must cast it
   * themselves.
   */
  @NonNull
  public final View container;

  @NonNull
  public final ImageButton errorIcon;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final Guideline middleGuideline;

  private ViewEditTextBunchBinding(@NonNull View rootView, @NonNull View container,
      @NonNull ImageButton errorIcon, @NonNull TextView hintText,
      @NonNull Guideline middleGuideline) {
    this.rootView = rootView;
    this.container = container;
    this.errorIcon = errorIcon;
    this.hintText = hintText;
    this.middleGuideline = middleGuideline;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditTextBunchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is always added into a parent, so a null parent fails immediately with a
    // NullPointerException naming "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent. Binding parent afterwards makes it
    // the root, and the inflater's return value is not used.
    inflater.inflate(R.layout.view_edit_text_bunch, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditTextBunchBinding bind(@NonNull View rootView) {
    // id follows each lookup in turn, so the error message reports the first child that was not
    // found.
    int id;
    missingId: {
      // The lookup order is container, error_icon, hint_text, middle_guideline. If, say, both
      // hint_text and middle_guideline are absent, only hint_text is reported.
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.error_icon;
      ImageButton errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.middle_guideline;
      Guideline middleGuideline = ViewBindings.findChildViewById(rootView, id);
      if (middleGuideline == null) {
        break missingId;
      }

      // No cast is applied to rootView, so binding works on any container that holds the four
      // children.
      return new ViewEditTextBunchBinding(rootView, container, errorIcon, hintText,
          middleGuideline);
    }
    // Only a break reaches here. getResourceName turns the failing numeric ID into its resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
