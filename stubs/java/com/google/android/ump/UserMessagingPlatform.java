/*
 * Stand-in for Google's User Messaging Platform (consent service, not served): only the members
 * that the consent code calls. The public fields stand for the consent service and the user: set
 * them (tests do) before the consent code runs.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Entry points of the consent service. */
public class UserMessagingPlatform {
    /** Whether the user's region needs consent. */
    public static boolean consentRequired = true;
    /** Whether the service has a consent form to load. */
    public static boolean formAvailable = true;
    /** When set, a consent information update fails with it. */
    public static FormError updateError = null;
    /** What the user picks on a shown form: a character per TCF purpose, '1' consented, '0' not. */
    public static String userChoice = "11111111111";

    private static final int NO_FORM_ERROR = 1;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        if (formAvailable) {
            onSuccess.onConsentFormLoadSuccess(new ConsentForm());
        } else {
            onFailure.onConsentFormLoadFailure(new FormError(NO_FORM_ERROR, "No consent form is available."));
        }
    }

    /** Loads and shows a form when consent is required; else calls the listener at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        loadConsentForm(activity, form -> form.show(activity, listener), listener::onConsentFormDismissed);
    }
}
