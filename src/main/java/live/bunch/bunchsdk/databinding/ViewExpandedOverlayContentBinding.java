/*
 * Binds the view_expanded_overlay_content layout, whose views are added straight into a caller's
 * ViewGroup, to fields for the content frame and the top chevron image. The parent becomes the
 * binding root, so getRoot returns the caller's own container rather than a view from the layout.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;

public final class ViewExpandedOverlayContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final AppCompatImageView topChevron;

  private ViewExpandedOverlayContentBinding(@NonNull View rootView, @NonNull FrameLayout content,
      @NonNull AppCompatImageView topChevron) {
    this.rootView = rootView;
    this.content = content;
    this.topChevron = topChevron;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExpandedOverlayContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so bind is then given parent
    // and searches it for the ids.
    inflater.inflate(R.layout.view_expanded_overlay_content, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewExpandedOverlayContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A missing view breaks out of the block with id set to the failed lookup, so content is
    // reported ahead of top_chevron when both are absent.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.top_chevron;
      AppCompatImageView topChevron = ViewBindings.findChildViewById(rootView, id);
      if (topChevron == null) {
        break missingId;
      }

      return new ViewExpandedOverlayContentBinding(rootView, content, topChevron);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
