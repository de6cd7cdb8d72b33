/*
 * Stand-in for the AppsFlyer attribution service's cross-promotion helper (the real one is not
 * here): only the members the game's wrapper calls. Impressions and clicks are recorded (logged
 * under the tag "AppsFlyer"); a click opens the promoted app's store page.
 */
package com.appsflyer.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CrossPromotionHelper {
    public static void logCrossPromoteImpression(Context context, String appId, String campaign, Map<String, String> parameters) {
        Log.i("AppsFlyer", "crossPromoteImpression " + appId + " " + campaign + " " + new TreeMap<>(parameters));
    }

    public static void logAndOpenStore(Context context, String appId, String campaign, Map<String, String> parameters) {
        Log.i("AppsFlyer", "crossPromoteClick " + appId + " " + campaign + " " + new TreeMap<>(parameters));
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
    }
}
