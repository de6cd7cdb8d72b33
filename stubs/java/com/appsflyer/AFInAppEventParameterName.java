/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String CURRENCY = "af_currency";
    public static final String REVENUE = "af_revenue";
}
