/*
 * Stand-in for Google's User Messaging Platform (consent service, not served): only the members
 * that the consent code calls. Showing the form shows nothing: it records the choice that
 * UserMessagingPlatform.userChoice holds, the way TCF consent is read (IABTCF_PurposeConsents in
 * the default SharedPreferences), and marks consent as obtained.
 */
package com.google.android.ump;

import android.app.Activity;

import androidx.preference.PreferenceManager;

/** A loaded consent form. */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ConsentInformation.PURPOSE_CONSENTS, UserMessagingPlatform.userChoice)
                .apply();
        ConsentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
