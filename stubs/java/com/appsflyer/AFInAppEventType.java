/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
