/*
 * Implements ConsentPlatform by handing each call to Google's User Messaging Platform SDK: it gets
 * the consent information object, requests an update of it, loads and shows consent forms, and
 * reads status values. Listeners are passed through unchanged, so callers get asynchronous
 * outcomes directly from UMP. Only isConsentGiven does its own work: it reads the IAB TCF
 * purpose-consent string from the default shared preferences.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class UmpConsentHelper : ConsentPlatform {
    override fun requestConsentInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        consentRequestParameters: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener
    ) {
        consentInformation.requestConsentInfoUpdate(
            activity,
            consentRequestParameters,
            onConsentInfoUpdateSuccessListener,
            onConsentInfoUpdateFailureListener,
        )
    }

    override fun getConsentInformation(context: Context): ConsentInformation {
        return UserMessagingPlatform.getConsentInformation(context)
    }

    override fun showConsentForm(
        consentForm: ConsentForm,
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        consentForm.show(activity, onConsentFormDismissedListener)
    }

    override fun getPrivacyOptionsRequirementStatus(consentInformation: ConsentInformation): Int {
        return consentInformation.privacyOptionsRequirementStatus
    }

    override fun loadConsentForm(
        context: Context,
        successListener: UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        failureListener: UserMessagingPlatform.OnConsentFormLoadFailureListener
    ) {
        UserMessagingPlatform.loadConsentForm(context, successListener, failureListener)
    }

    override fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        // UMP decides whether a form is actually needed here, and the dismissed listener receives
        // the outcome either way.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onConsentFormDismissedListener)
    }

    override fun getConsentStatus(consentInformation: ConsentInformation): Int {
        return consentInformation.consentStatus
    }

    override fun isConsentGiven(context: Context): Boolean {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)

        // Every one of the 11 purposes has to be consented
        val iabTcfPurposeConsentsKey = "IABTCF_PurposeConsents"
        // The Elvis fallback turns a null preference value into an empty string, so a missing key
        // simply yields false below.
        val purposeConsentString: String = sharedPreference.getString(iabTcfPurposeConsentsKey, "") ?: ""
        // The string holds one digit per purpose. For example, "11111111111" returns true,
        // "11111111101" returns false because purpose 10 holds a 0, and a ten-character string or
        // an empty one returns false on the length check.
        return purposeConsentString.length == 11 && !purposeConsentString.contains("0")
    }
}
