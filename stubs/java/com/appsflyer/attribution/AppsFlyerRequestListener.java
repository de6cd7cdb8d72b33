/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
