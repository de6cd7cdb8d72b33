/*
 * Binds the dialog_welcome_guest layout to typed fields: a ScrollView root with its buttons, title
 * texts, legal text, two icon wrappers and the name input pair. inflate builds the tree and passes
 * it to bind. bind resolves eleven required children in a fixed order and stops at the first
 * absent one with a NullPointerException that names it. It then looks up one optional
 * LinearLayout, which may come back null. Every field except scrollContent is therefore non-null
 * on any binding that is returned.
 */
package live.bunch.bunchsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.bunch.bunchsdk.R;
import live.bunch.bunchsdk.ui.components.BunchEditText;
import live.bunch.bunchsdk.ui.components.BunchIconWrapper;
import live.bunch.bunchsdk.ui.components.BunchInputLayout;
import live.bunch.bunchsdk.ui.components.LoadingButton;

public final class DialogWelcomeGuestBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton alreadyOnBunchButton;

  @NonNull
  public final AppCompatButton continueAsGuestFallbackButton;

  @NonNull
  public final AppCompatTextView continueAsGuestTitleTextView;

  @NonNull
  public final LoadingButton continueButton;

  @NonNull
  public final BunchIconWrapper iconWrapper;

  @NonNull
  public final BunchIconWrapper largeIconWrapper;

  @NonNull
  public final AppCompatTextView legalTextview;

  @NonNull
  public final AppCompatTextView linkToBunchTitleTextView;

  @NonNull
  public final BunchEditText nameInputEditText;

  @NonNull
  public final BunchInputLayout nameInputLayout;

  @NonNull
  public final AppCompatButton openBunchButton;

  /**
   * This is the only field that may be null, so callers must check it before touching it.
   */
  @Nullable
  public final LinearLayout scrollContent;

  private DialogWelcomeGuestBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton alreadyOnBunchButton,
      @NonNull AppCompatButton continueAsGuestFallbackButton,
      @NonNull AppCompatTextView continueAsGuestTitleTextView,
      @NonNull LoadingButton continueButton, @NonNull BunchIconWrapper iconWrapper,
      @NonNull BunchIconWrapper largeIconWrapper, @NonNull AppCompatTextView legalTextview,
      @NonNull AppCompatTextView linkToBunchTitleTextView,
      @NonNull BunchEditText nameInputEditText, @NonNull BunchInputLayout nameInputLayout,
      @NonNull AppCompatButton openBunchButton, @Nullable LinearLayout scrollContent) {
    this.rootView = rootView;
    this.alreadyOnBunchButton = alreadyOnBunchButton;
    this.continueAsGuestFallbackButton = continueAsGuestFallbackButton;
    this.continueAsGuestTitleTextView = continueAsGuestTitleTextView;
    this.continueButton = continueButton;
    this.iconWrapper = iconWrapper;
    this.largeIconWrapper = largeIconWrapper;
    this.legalTextview = legalTextview;
    this.linkToBunchTitleTextView = linkToBunchTitleTextView;
    this.nameInputEditText = nameInputEditText;
    this.nameInputLayout = nameInputLayout;
    this.openBunchButton = openBunchButton;
    this.scrollContent = scrollContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWelcomeGuestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWelcomeGuestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_welcome_guest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWelcomeGuestBinding bind(@NonNull View rootView) {
    // id is reassigned before each required lookup, so the exception path below reports the ID
    // that actually failed.
    int id;
    missingId: {
      // The order of lookups decides which view is reported when several are absent. For example,
      // if already_on_bunch_button and open_bunch_button are both missing, only
      // already_on_bunch_button is named.
      id = R.id.already_on_bunch_button;
      AppCompatButton alreadyOnBunchButton = ViewBindings.findChildViewById(rootView, id);
      if (alreadyOnBunchButton == null) {
        break missingId;
      }

      id = R.id.continue_as_guest_fallback_button;
      AppCompatButton continueAsGuestFallbackButton = ViewBindings.findChildViewById(rootView, id);
      if (continueAsGuestFallbackButton == null) {
        break missingId;
      }

      id = R.id.continue_as_guest_title_text_view;
      AppCompatTextView continueAsGuestTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (continueAsGuestTitleTextView == null) {
        break missingId;
      }

      id = R.id.continue_button;
      LoadingButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.icon_wrapper;
      BunchIconWrapper iconWrapper = ViewBindings.findChildViewById(rootView, id);
      if (iconWrapper == null) {
        break missingId;
      }

      id = R.id.large_icon_wrapper;
      BunchIconWrapper largeIconWrapper = ViewBindings.findChildViewById(rootView, id);
      if (largeIconWrapper == null) {
        break missingId;
      }

      id = R.id.legal_textview;
      AppCompatTextView legalTextview = ViewBindings.findChildViewById(rootView, id);
      if (legalTextview == null) {
        break missingId;
      }

      id = R.id.link_to_bunch_title_text_view;
      AppCompatTextView linkToBunchTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkToBunchTitleTextView == null) {
        break missingId;
      }

      id = R.id.name_input_edit_text;
      // The edit text and its input layout are found independently by ID. Nothing here checks that
      // one sits inside the other.
      BunchEditText nameInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameInputEditText == null) {
        break missingId;
      }

      id = R.id.name_input_layout;
      BunchInputLayout nameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.open_bunch_button;
      AppCompatButton openBunchButton = ViewBindings.findChildViewById(rootView, id);
      if (openBunchButton == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, R.id.scroll_content);

      // The ScrollView cast comes after all child lookups have succeeded. A root of another type
      // then throws a ClassCastException rather than the missing-view error.
      return new DialogWelcomeGuestBinding((ScrollView) rootView, alreadyOnBunchButton,
          continueAsGuestFallbackButton, continueAsGuestTitleTextView, continueButton, iconWrapper,
          largeIconWrapper, legalTextview, linkToBunchTitleTextView, nameInputEditText,
          nameInputLayout, openBunchButton, scrollContent);
    }
    // Only a break reaches this point, and id still holds the failing lookup, e.g.
    // R.id.legal_textview if the legal text was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
