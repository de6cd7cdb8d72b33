/*
 * Exposes the BaconSDK consent flow as static JVM entry points that native code can call. Each
 * entry point starts setup, loading, requesting or managing consent. Success and failure lambdas
 * send the results back through external functions. Error objects are flattened into an integer
 * code and a message, so the native side never handles SDK types.
 */
package com.velsavio.baconcppwrapper

import android.app.Activity
import com.velsavio.baconandroidsdk.BaconSDK

object BaconWrapper {


    @JvmStatic
    fun setup(underAgeOfConsent: Boolean) {
        BaconSDK.setup(underAgeOfConsent);
    }
    
    @JvmStatic
    fun loadConsent(activity: Activity) {
        BaconSDK.loadConsent(
            activity,
            { onConsentDialogLoaded(); },
            { error -> onConsentDialogFailed(error.code, error.message) }
        )
    }

    @JvmStatic
    fun requestConsent(activity: Activity) {
        BaconSDK.requestConsentIfRequired(
            activity,
            { result -> onRequestConsentFinished(result.consentGiven) },
            { error -> onRequestConsentFailed(error.code, error.message) }
        )
    }

    @JvmStatic
    fun manageConsent(activity: Activity) {
        BaconSDK.manageConsent(
            activity,
             { result -> onManageConsentFinished(result.consentGiven) },
             { error -> onManageConsentFailed(error.code, error.message) }
         )
    }

    /**
     * These have no Kotlin body and must be bound to a loaded native library; if a callback fires
     * without one, the JVM throws UnsatisfiedLinkError.
     */
    external fun onConsentDialogLoaded() 
    external fun onConsentDialogFailed(errorCode:Int, message:String)
    external fun onRequestConsentFinished(consentGiven: Boolean)
    external fun onRequestConsentFailed(errorCode:Int, message:String)
    external fun onManageConsentFinished(consentGiven: Boolean)
    external fun onManageConsentFailed(errorCode:Int, message:String)
}
