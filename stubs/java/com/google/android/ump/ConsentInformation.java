/*
 * Stand-in for Google's User Messaging Platform (consent service, not served): only the members
 * that the consent code calls. An update asks UserMessagingPlatform's settings instead of a server.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

/** The consent state of this device. */
public class ConsentInformation {
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    static int consentStatus = ConsentStatus.UNKNOWN;
    private static int privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public static final class PrivacyOptionsRequirementStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /**
     * params is ignored, so settings such as under-age tagging or debug geography change nothing
     * here, while the real SDK sends them with its request.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (UserMessagingPlatform.updateError != null) {
            onFailure.onConsentInfoUpdateFailure(UserMessagingPlatform.updateError);
            return;
        }
        boolean recorded = PreferenceManager.getDefaultSharedPreferences(activity).contains(PURPOSE_CONSENTS);
        if (UserMessagingPlatform.consentRequired) {
            consentStatus = recorded ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED;
        } else {
            consentStatus = ConsentStatus.NOT_REQUIRED;
            privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public int getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    /** Forgets the consent state and the recorded choice. */
    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PURPOSE_CONSENTS).apply();
    }
}
