/*
 * Wraps the consent flow of Google's User Messaging Platform (UMP) behind the ConsentPlatform held
 * in umpContract, and reports outcomes as ConsentResult values. loadConsent refreshes consent
 * information and, when privacy options are required, loads a form ahead of time into consentForm.
 * manageConsent and requestConsentIfRequired use that cached form once, clearing it first. With no
 * cached form, they refresh the information and then either load and show a consent form or open
 * the privacy options form. underAgeOfConsent, set by setup, goes into every refresh, so setup
 * should run before the other calls.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BaconSDK {

    private val TAG = "BaconSDK"

    /**
     * Coroutine scope to run the UI calls on the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Every UMP call in this object and in ConsentFormShowAction and ConsentFormLoadAction goes
     * through this field, and ump() replaces it.
     */
    internal var umpContract: ConsentPlatform = UmpConsentHelper()

    /**
     * Read each time requestConsentInfo builds its parameters, so a change affects only later
     * requests.
     */
    private var underAgeOfConsent: Boolean = false
    /**
     * Set only by storeLoadedForm. manageConsent and requestConsentIfRequired read it and then
     * null it, and setup and showFormOrSucceed also null it, so a cached form is shown at most
     * once.
     */
    private var consentForm: ConsentForm? = null

    /**
     * Returns the same object so calls can be chained. It is internal, so only code in this module
     * can swap the platform.
     */
    internal fun ump(umpContract: ConsentPlatform): BaconSDK {
        this.umpContract = umpContract
        return this
    }
    
    /**
     * Use it to reset the state of the API as if the API was just installed.
     *
     * @param activity The context, required.
     */
    fun resetApi(
        activity: Activity
    ) {
        // Only the UMP consent information is reset here; consentForm and underAgeOfConsent keep
        // their values.
        umpContract.getConsentInformation(activity).reset()
    }

    /**
     * Sets whether consent requests are tagged for users under the age of consent.
     *
     * Every consent call requests the latest consent information.
     */
    fun setup(
        underAgeOfConsent: Boolean = false
    ) {
        this.underAgeOfConsent = underAgeOfConsent

        // Forget about a form that was loaded earlier.
        consentForm = null
    }

    /**
     * Refreshes consent information and loads a form only when privacy options are REQUIRED.
     * onConsentLoaded runs in both cases: after storeLoadedForm, or directly. For example, a
     * status of NOT_REQUIRED runs the callback and caches nothing. A failed refresh reports code 1
     * and a failed load reports code 2.
     */
    fun loadConsent(
        activity: Activity,
        onConsentLoaded: (() -> Unit)? = null,
        onFailure: ((ConsentResult.Failure) -> Unit)? = null
    ) {
        // Fetched once and read inside the success lambda, after the update has completed.
        val consentInformation = umpContract.getConsentInformation(activity)
        requestConsentInfo(
            activity = activity,
            onSuccess = {
                if (umpContract.getPrivacyOptionsRequirementStatus(consentInformation) ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    loadConsentForm(activity, onConsentLoaded, onFailure)
                } else {
                    runCallback(onConsentLoaded)
                }
            },
            onFailure = onFailure
        )
    }

    /**
     * A cached form is shown directly. Otherwise the information is refreshed and a new form is
     * loaded, and showFormOrSucceed decides from the consent status whether to show it.
     */
    fun manageConsent(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: ((ConsentResult.Failure) -> Unit)? = null
    ) {
        val consentForm = this.consentForm
        if (consentForm != null) {
            // Cleared before the coroutine starts, so a second call made before the form appears
            // takes the refresh branch instead of showing the same form again.
            this.consentForm = null
            // The activity-state check and the form display run on the main thread through scope.
            scope.launch {
                requireValidActivityState(
                    activity = activity,
                    onFailure = onFailure,
                    callback = ConsentFormShowAction(
                        activity = activity,
                        onConsentFinished = onConsentFinished,
                        onFailure = onFailure,
                        consentForm = consentForm
                    )
                )
            }
        } else {
            // No coroutine here, because the success path of loadForm launches its own coroutine
            // before it shows anything.
            requestConsentInfo(
                activity = activity,
                onSuccess = {
                    loadForm(
                        activity = activity,
                        onConsentFinished = onConsentFinished,
                        onFailure = onFailure
                    )
                },
                onFailure = onFailure
            )
        }
    }

    /**
     * Request consent information before showing the form.
     */
    fun requestConsentIfRequired(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: ((ConsentResult.Failure) -> Unit)? = null
    )  {
        // The cached-form path is the same as in manageConsent. Only the fallback differs.
        val consentForm = this.consentForm
        if (consentForm != null) {
            this.consentForm = null
            scope.launch {
                requireValidActivityState(
                    activity = activity,
                    onFailure = onFailure,
                    callback = ConsentFormShowAction(
                        activity = activity,
                        onConsentFinished = onConsentFinished,
                        onFailure = onFailure,
                        consentForm = consentForm
                    )
                )
            }
        } else {
            // Without a cached form, the privacy options form opens after the refresh whatever the
            // consent status is. No consent form is loaded.
            requestConsentInfo(
                activity = activity,
                onSuccess = {
                    scope.launch {
                        requireValidActivityState(
                            activity = activity,
                            onFailure = onFailure,
                            callback = ConsentFormLoadAction(
                                activity = activity,
                                onConsentFinished = onConsentFinished,
                                onFailure = onFailure
                            )
                        )
                    }
                },
                onFailure = onFailure
            )
        }
    }

    /**
     * Loads a fresh consent form and passes it to showFormOrSucceed. Load errors become
     * CONSENT_FORM_LOAD_FAILURE.
     */
    private fun loadForm(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: ((ConsentResult.Failure) -> Unit)?
    ) {
        umpContract.loadConsentForm(
            context = activity,
            onSuccess = { consentForm: ConsentForm ->
                showFormOrSucceed(activity, onConsentFinished, onFailure, consentForm)
            },
            onFailure = { formError: FormError ->
                reportFormError(onFailure, formError)
            }
        )
    }

    /**
     * Load the form.
     */
    private fun loadConsentForm(
        activity: Activity,
        onConsentFinished: (() -> Unit)?,
        onFailure: ((ConsentResult.Failure) -> Unit)?
    ) {
        // Uses the same load as loadForm but caches the form instead of showing it, which is why
        // its success callback takes no argument.
        umpContract.loadConsentForm(
            context = activity,
            onSuccess = { consentForm: ConsentForm ->
                storeLoadedForm(activity, onConsentFinished, consentForm)
            },
            onFailure = { formError: FormError ->
                reportFormLoadFailure(onFailure, formError)
            }
        )
    }

    /**
     * Obtain the user's consent.
     *
     * Shows the form if consent is required or obtained, otherwise reports success right away.
     */
    private fun showFormOrSucceed(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: ((ConsentResult.Failure) -> Unit)?,
        consentForm: ConsentForm
    ) {
        val consentInformation = umpContract.getConsentInformation(activity)
        val consentStatus = umpContract.getConsentStatus(consentInformation)
        // REQUIRED or OBTAINED shows the form. Any other status, such as NOT_REQUIRED or UNKNOWN,
        // skips to the else branch.
        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED ||
            consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            // Any older cached form is dropped, because this freshly loaded form is the one being
            // shown.
            this.consentForm = null
            scope.launch {
                requireValidActivityState(
                    activity = activity,
                    onFailure = onFailure,
                    callback = ConsentFormShowAction(
                        activity = activity,
                        onConsentFinished = onConsentFinished,
                        onFailure = onFailure,
                        consentForm = consentForm
                    )
                )
            }
        } else {
            // The form was never shown here, so consentGiven is whatever isConsentGiven
            // returns. This callback runs directly, not through scope.
            val result = ConsentResult.Success(
                consentGiven = umpContract.isConsentGiven(context = activity)
            )
            onConsentFinished(result)
        }
    }

    /**
     * Request the latest consent information.
     */
    private fun requestConsentInfo(
        activity: Activity,
        onSuccess:(() -> Unit)?,
        onFailure: ((ConsentResult.Failure) -> Unit)?
    ) {
        val consentInformation = umpContract.getConsentInformation(activity)
        // Built on every call, so the current underAgeOfConsent value is always used.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(underAgeOfConsent)
            .build()

        // The success listener wraps the optional no-argument callback. The failure listener turns
        // the error into code 1.
        umpContract.requestConsentInfoUpdate(
            consentInformation = consentInformation,
            activity = activity,
            params = params,
            onSuccess = { runCallback(onSuccess) },
            onFailure = { error -> reportUnavailableFailure(onFailure, error) }
        )
    }

    /**
     * This ensures these asynchronous methods are invoked only if the activity is in a valid state.
     */
    private fun requireValidActivityState(
        activity: Activity,
        onFailure: ((ConsentResult.Failure) -> Unit)?,
        callback: (() -> Unit)?
    ) {
        // isDestroyed is checked before isFinishing. Both give the same failure, and only the log
        // line differs.
        val isStateActive = if (activity.isDestroyed) {
            Log.d(TAG, "Aborting public API request as activity is destroyed.")
            false
        } else if (activity.isFinishing) {
            Log.d(TAG, "Aborting public API request as activity is finishing.")
            false
        } else {
            Log.d(TAG, "State is valid, proceeding with public API request.")
            true
        }
        if (isStateActive) {
            // Runs the show or load action at once, on the coroutine's main thread.
            callback?.let { it() }
        } else {
            // Reports code 4 with a fixed message. If onFailure is null, nothing is reported.
            onFailure?.let { it(
                ConsentResult.Failure(
                    ConsentResult.Failure.CONSENT_UI_INVALID_STATE,
                    "Invalid UI thread state."
                )
            ) }
        }
    }

    private fun reportFormError(
        onFailure: ((ConsentResult.Failure) -> Unit)?,
        formError: FormError
    ) {
        // Code 2, with the UMP error message passed through unchanged.
        onFailure?.let {
            it(ConsentResult.Failure(
                ConsentResult.Failure.CONSENT_FORM_LOAD_FAILURE,
                formError.message
            ))
        }
    }

    /**
     * The form is kept only for REQUIRED or OBTAINED, and onConsentFinished runs whether or not it
     * was kept.
     */
    private fun storeLoadedForm(
        activity: Activity,
        onConsentFinished: (() -> Unit)?,
        consentForm: ConsentForm
    ) {
        // The status is read after the load, from the information that the preceding refresh
        // updated.
        val consentInformation = umpContract.getConsentInformation(activity)
        val consentStatus = umpContract.getConsentStatus(consentInformation)
        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED ||
            consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            this.consentForm = consentForm
        }
        // Runs even when the form was not kept; a null callback does nothing.
        onConsentFinished?.let { it() }
    }

    private fun reportFormLoadFailure(
        onFailure: ((ConsentResult.Failure) -> Unit)?,
        formError: FormError
    ) {
        // Builds the same failure as reportFormError and serves the caching path, loadConsentForm.
        onFailure?.let {
            it(ConsentResult.Failure(
                ConsentResult.Failure.CONSENT_FORM_LOAD_FAILURE,
                formError.message
            ))
        }
    }

    /**
     * Reports a failed consent information update.
     */
    private fun reportUnavailableFailure(
        onFailure: ((ConsentResult.Failure) -> Unit)?,
        error: FormError
    ) {
        // Code 1 is used only for failed consent-information updates.
        if (onFailure != null) {
            onFailure(
                ConsentResult.Failure(
                    ConsentResult.Failure.CONSENT_INFO_UPDATE_FORM_UNAVAILABLE,
                    error.message
                )
            )
        }
    }

    private fun runCallback(onSuccess: (() -> Unit)?) {
        // Null-safe invoke shared by requestConsentInfo and loadConsent.
        onSuccess?.let { it() }
    }
}
