/*
 * Binds the view_bunch_icon_wrapper layout to typed fields for an AppCompatImageView, a
 * ShapeableImageView and a Space. Its views are inflated straight into a parent supplied by the
 * caller. inflate adds the layout's content to that parent and then binds the parent itself, so
 * getRoot returns the caller's container. bind requires all three children and throws a
 * NullPointerException naming the first one that is absent.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import live.bunch.bunchsdk.R;

public final class ViewBunchIconWrapperBinding implements ViewBinding {
  /**
   * This is a plain View because it is whatever container was bound, such as the parent passed to
   * inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView bunchIcon;

  @NonNull
  public final ShapeableImageView iconImageView;

  @NonNull
  public final Space spacer;

  private ViewBunchIconWrapperBinding(@NonNull View rootView,
      @NonNull AppCompatImageView bunchIcon, @NonNull ShapeableImageView iconImageView,
      @NonNull Space spacer) {
    this.rootView = rootView;
    this.bunchIcon = bunchIcon;
    this.iconImageView = iconImageView;
    this.spacer = spacer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBunchIconWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The content is always added to a parent here, so a null parent is rejected up front with an
    // explicit NullPointerException.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, and no addView is needed. Its
    // return value is ignored because bind works on parent.
    inflater.inflate(R.layout.view_bunch_icon_wrapper, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewBunchIconWrapperBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so a break leaves it naming the child that was missing.
    int id;
    missingId: {
      id = R.id.bunch_icon;
      AppCompatImageView bunchIcon = ViewBindings.findChildViewById(rootView, id);
      if (bunchIcon == null) {
        break missingId;
      }

      id = R.id.icon_image_view;
      ShapeableImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any view that contains the three children can be
      // bound.
      return new ViewBunchIconWrapperBinding(rootView, bunchIcon, iconImageView, spacer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
