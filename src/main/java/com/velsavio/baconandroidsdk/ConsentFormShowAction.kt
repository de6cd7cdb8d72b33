/*
 * Shows an already loaded UMP ConsentForm and reports how its dismissal ended. BaconSDK builds it
 * with the cached form or a freshly loaded one, then runs it through requireValidActivityState on
 * the main thread. Dismissal without an error yields Success. An error yields
 * CONSENT_FORM_SHOW_FAILURE, which reaches the caller only when onFailure is present.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class ConsentFormShowAction(
    private val activity: Activity,
    private val onConsentFinished: (result: ConsentResult.Success) -> Unit,
    private val onFailure: ((ConsentResult.Failure) -> Unit)?,
    private val consentForm: ConsentForm
) : () -> Unit {
    private fun showForm() {
        // The form instance stays fixed for the life of this action; BaconSDK has already cleared
        // its own cached reference.
        BaconSDK.umpContract.showConsentForm(
            consentForm,
            activity,
            ConsentForm.OnConsentFormDismissedListener { formError: FormError? ->
                handleFormDismissed(onConsentFinished, activity, onFailure, formError)
            })
    }

    /**
     * Invoked by requireValidActivityState only when the activity is still usable.
     */
    override fun invoke() {
        showForm()
    }

    companion object {
        // Helper function to handle the consent form dismissal logic
        private fun handleFormDismissed(
            onConsentFinished: (ConsentResult.Success) -> Unit,
            activity: Activity,
            onFailure: ((ConsentResult.Failure) -> Unit)?,
            formError: FormError?
        ) {
            // A null error means the form was dismissed normally. consentGiven then comes from
            // isConsentGiven, not from the consent status.
            if (formError == null) {
                onConsentFinished(
                    ConsentResult.Success(
                        consentGiven = BaconSDK.umpContract.isConsentGiven(activity)
                    )
                )
            } else if (onFailure != null) {
                onFailure(
                    ConsentResult.Failure(
                        ConsentResult.Failure.CONSENT_FORM_SHOW_FAILURE,
                        formError.message
                    )
                )
            }
        }
    }
}
