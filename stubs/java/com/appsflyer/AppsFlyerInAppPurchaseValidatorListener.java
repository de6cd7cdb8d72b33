/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
