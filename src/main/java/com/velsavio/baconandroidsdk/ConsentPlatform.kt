/*
 * Lists every UMP operation that BaconSDK and both form actions use, so they reach UMP only
 * through this interface. Status methods return plain Int values, which are compared against the
 * ConsentInformation constants. Asynchronous operations report back through UMP listener types,
 * and BaconSDK supplies lambdas for them.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

internal interface ConsentPlatform {

    /**
     * BaconSDK compares the result only with ConsentStatus.REQUIRED and OBTAINED.
     */
    fun getConsentStatus(consentInformation: ConsentInformation): Int

    fun showPrivacyOptionsForm(
        activity: Activity,
        listener: ConsentForm.OnConsentFormDismissedListener
    )

    fun loadConsentForm(
        context: Context,
        onSuccess: UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        onFailure: UserMessagingPlatform.OnConsentFormLoadFailureListener
    )

    /**
     * The listener receives a null FormError on normal dismissal; the actions treat a non-null one
     * as a show failure.
     */
    fun showConsentForm(consentForm: ConsentForm, activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener)

    /**
     * BaconSDK maps the failure listener's error to CONSENT_INFO_UPDATE_FORM_UNAVAILABLE.
     */
    fun requestConsentInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener
    )

    /**
     * Provides consentGiven for every ConsentResult.Success built in this module.
     */
    fun isConsentGiven(context: Context): Boolean

    /**
     * loadConsent loads a form only when this returns PrivacyOptionsRequirementStatus.REQUIRED.
     */
    fun getPrivacyOptionsRequirementStatus(consentInformation: ConsentInformation): Int
    /**
     * Called before each request and each status check, and its result is passed back into the
     * other methods here.
     */
    fun getConsentInformation(context: Context): ConsentInformation
}
