/*
 * Stand-in for the AppsFlyer attribution service's ad-revenue module (the real one is not here):
 * only the members the game's wrapper calls. Ad revenue is recorded (logged under the tag
 * "AppsFlyer") once the module is initialized.
 */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue instance;

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
            Double revenue, Map<String, String> extras) {
        if (instance == null) {
            Log.w("AppsFlyer", "logAdRevenue before initialize");
            return;
        }
        Log.i("AppsFlyer", "logAdRevenue " + monetizationNetwork + " " + mediationNetwork + " " + currency + " " + revenue
                + " " + new TreeMap<>(extras));
    }

    public static class Builder {
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }
}
