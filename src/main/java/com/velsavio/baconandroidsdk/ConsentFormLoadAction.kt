/*
 * Opens the UMP privacy options form for an activity and turns its dismissal into a ConsentResult.
 * BaconSDK.requestConsentIfRequired builds it and hands it to requireValidActivityState as its
 * callback, so it runs on the main thread only while the activity is neither destroyed nor
 * finishing. Unlike ConsentFormShowAction, it needs no preloaded form.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import com.google.android.ump.FormError

class ConsentFormLoadAction(
    private val activity: Activity,
    private val onConsentFinished: (result: ConsentResult.Success) -> Unit,
    private val onFailure: ((ConsentResult.Failure) -> Unit)?
) : () -> Unit {
    private fun loadForm() {
        // The lambda is converted to ConsentForm.OnConsentFormDismissedListener, which the
        // platform calls once the form closes.
        BaconSDK.umpContract.showPrivacyOptionsForm(
            activity = activity,
            listener = { formError ->
                handleFormDismissed(
                    onConsentFinished,
                    activity,
                    onFailure,
                    formError
                )
            }
        )
    }

    /**
     * Implementing () -> Unit lets the action be passed wherever requireValidActivityState expects
     * a callback.
     */
    override fun invoke() {
        loadForm()
    }

    companion object {
        // Helper function to handle the consent form dismissal logic
        private fun handleFormDismissed(
            onConsentFinished: (ConsentResult.Success) -> Unit,
            activity: Activity,
            onFailure: ((ConsentResult.Failure) -> Unit)?,
            formError: FormError?
        ) {
            // Same result rules as ConsentFormShowAction. Success reports isConsentGiven.
            // An error maps to CONSENT_FORM_SHOW_FAILURE, or is dropped when onFailure is null.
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
