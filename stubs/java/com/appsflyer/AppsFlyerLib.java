/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls. It answers from what it is given: start reports conversion data (organic, or
 * the media source of the link that opened the activity) or, with no dev key, a failure; a link
 * that opened the activity is reported as app-open attribution; a purchase is valid when its
 * signature matches its data under the public key. Each recorded call is logged under the tag
 * "AppsFlyer".
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private int launches;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Only logs the level, while the real SDK changes how verbosely it logs.
     */
    public void setLogLevel(AFLogger.LogLevel level) {
        Log.i(TAG, "setLogLevel " + level);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    /**
     * The dev key and context are ignored and only the listener is kept, whereas the real SDK's
     * init takes in the dev key it is given.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        Log.i(TAG, "setAppInviteOneLink " + oneLinkId);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    /**
     * Every listener here is called during this call, before it returns, whereas the real SDK
     * reports only after its network requests.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey == null || devKey.isEmpty()) {
            listener.onError(401, "no dev key");
            conversionListener.onConversionDataFail("no dev key");
            return;
        }
        Log.i(TAG, "start " + devKey);
        listener.onSuccess();
        Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        String source = link == null ? null : link.getQueryParameter("pid");
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("is_first_launch", launches++ == 0);
        conversion.put("af_status", source == null ? "Organic" : "Non-organic");
        if (source != null) {
            conversion.put("media_source", source);
        }
        conversionListener.onConversionDataSuccess(conversion);
        if (link == null) {
            return;
        }
        if (link.getQueryParameterNames().isEmpty()) {
            conversionListener.onAttributionFailure("no attribution parameters in " + link);
            return;
        }
        Map<String, String> attribution = new HashMap<>();
        attribution.put("link", link.toString());
        for (String name : link.getQueryParameterNames()) {
            attribution.put(name, link.getQueryParameter(name));
        }
        conversionListener.onAppOpenAttribution(attribution);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + new TreeMap<>(eventValues));
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, Map<String, String> additionalParameters) {
        boolean valid;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | RuntimeException e) {
            validatorListener.onValidateInAppFailure("cannot verify the purchase: " + e);
            return;
        }
        if (!valid) {
            validatorListener.onValidateInAppFailure("the signature does not match the purchase data");
            return;
        }
        Map<String, Object> values = new HashMap<>(additionalParameters);
        values.put(AFInAppEventParameterName.REVENUE, price);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        logEvent(context, AFInAppEventType.PURCHASE, values);
        validatorListener.onValidateInApp();
    }
}
