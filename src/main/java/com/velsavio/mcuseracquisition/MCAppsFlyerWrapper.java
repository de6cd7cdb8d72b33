/*
 * Bridges native game code and the AppsFlyer SDK through static methods and shared static state.
 * init must run first, because it stores the application and the activity context that most SDK
 * calls use. initializeAppsFlyerWithDevKey starts the SDK once, wiring conversion and attribution
 * results through the framework's Main queue to native callbacks, which are identified by stored
 * long handles plus user data. Store purchases are checked one at a time: verifyPurchase queues
 * one, verifyPurchaseNext starts the head of the queue, and the validator listener reports the
 * outcome to native code and starts the next. The remaining methods pass tracking, revenue and
 * cross-promotion calls through to the SDK.
 */
package com.velsavio.mcuseracquisition;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;
import com.appsflyer.share.CrossPromotionHelper;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MCAppsFlyerWrapper
{
    private static final String logDomain = "MCUserAcquisition";

    /**
     * Set only by init; the SDK setup and most tracking calls read these, so init must come before
     * them.
     */
    private static Application _application;
    private static Context _activityContext;

    /**
     * Opaque handles that are stored here and passed back unchanged to the native methods; they
     * stay 0 until a setter runs.
     */
    private static long onAppOpenAttributionCallback = 0;
    private static long onAppOpenAttributionFailureCallback = 0;
    private static long onConversionDataSuccessCallback = 0;
    private static long onConversionDataFailCallback = 0;
    private static long attributionChangedUserData = 0;

    private static long automaticVerificationForAppsFlyerFailedCallback = 0;
    private static long automaticVerificationForAppsFlyerFailedUserData = 0;

    /**
     * An empty value means no invite link is set; a non-empty one is applied during SDK setup, or
     * at once by setAppInviteOneLink after setup.
     */
    private static String onelinkId = "";

    /**
     * Read when each purchase validation starts rather than at setup, so it must be set before
     * verifyPurchase.
     */
    private static String publicKey = "";

    /**
     * Becomes true only as the last step of setup, so repeat setup calls return early, and
     * setAppInviteOneLink and usePurchaseConnector use it to decide whether to act now or leave
     * the work to setup.
     */
    private static boolean initialized = false;

    public static void init(Activity activity)
    {
        _application = activity.getApplication();
        _activityContext = activity;
    }

    /**
     * A single userData value is shared by all four attribution and conversion callbacks.
     */
    public static void setAttributionChangedCallback(long onAppOpenAttributionCallback,
    long onAppOpenAttributionFailureCallback,
    long onConversionDataSuccessCallback,
    long onConversionDataFailCallback,
    long userData)
    {
        MCAppsFlyerWrapper.onAppOpenAttributionCallback = onAppOpenAttributionCallback;
        MCAppsFlyerWrapper.onAppOpenAttributionFailureCallback = onAppOpenAttributionFailureCallback;
        MCAppsFlyerWrapper.onConversionDataSuccessCallback = onConversionDataSuccessCallback;
        MCAppsFlyerWrapper.onConversionDataFailCallback = onConversionDataFailCallback;
        MCAppsFlyerWrapper.attributionChangedUserData = userData;
    }

    public static void initializeAppsFlyerWithDevKey(String devKey, String environment, long onAppOpenAttributionCallback, long onAppOpenAttributionFailureCallback, long onConversionDataSuccessCallback, long onConversionDataFailCallback, long automaticVerificationForAppsFlyerFailedCallback, long userData)
    {
        // Once setup has run, this returns before storing anything, so later calls cannot replace
        // the callbacks registered first.
        if(initialized)return;
        setAttributionChangedCallback(onAppOpenAttributionCallback, onAppOpenAttributionFailureCallback, onConversionDataSuccessCallback, onConversionDataFailCallback, userData);
        setPurchaseConnectorCallback(automaticVerificationForAppsFlyerFailedCallback, userData);
        initializeAppsFlyerWithDevKey(devKey, environment);
    }

    public static void setPurchaseConnectorCallback(long automaticVerificationForAppsFlyerFailedCallback, long userData)
    {
        MCAppsFlyerWrapper.automaticVerificationForAppsFlyerFailedCallback = automaticVerificationForAppsFlyerFailedCallback;
        MCAppsFlyerWrapper.automaticVerificationForAppsFlyerFailedUserData = userData;
    }

    /**
     * Each of these receives a stored handle, the shared attribution user data, and either a JSON
     * string or an error message.
     */
    public native static void onAppOpenAttributionNative(long onAppOpenAttributionCallback, long userData, String data);
    public native static void onAttributionFailureNative(long onAppOpenAttributionFailureCallback, long userData, String error);
    public native static void onConversionDataFailNative(long onConversionDataFailCallback, long userData, String error);
    public native static void onConversionDataSuccessNative(long onConversionDataSuccessCallback, long userData, String data);

    /**
     * True only when setup ran with the mode "sandbox"; it is also handed to the purchase
     * connector, which is always built after setup has set this flag.
     */
    private static boolean _sandbox = false;

    public static void initializeAppsFlyerWithDevKey(String devKey, String mode)
    {
        if(initialized)return;

        // Matching is exact and case-sensitive; any other mode leaves sandbox and debug logging
        // off, and a null mode throws.
        if(mode.equals("sandbox")) {
            _sandbox = true;
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.DEBUG);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // Settles the purchase in flight: "passed" with state 0 or "failed" with state -1. The
        // work runs on the Main context, where the queue is also managed.
        AppsFlyerInAppPurchaseValidatorListener validationCallback = new AppsFlyerInAppPurchaseValidatorListener()
        {
            @Override
            public void onValidateInApp()
            {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
                public void run()
                {
                    purchaseVerified(pendingPurchase.itemSku, pendingPurchase.itemToken,
                            pendingPurchase.developerPayload, pendingPurchase.callback,
                            pendingPurchase.userData, "passed", 0, "");
                    // The in-flight slot must be cleared before the next call, because
                    // verifyPurchaseNext starts a new validation only while the slot is empty.
                    pendingPurchase = null;
                    verifyPurchaseNext(null);
                }
            });
        }

        @Override
        public void onValidateInAppFailure(final String error)
        {
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
            public void run()
            {
                purchaseVerified(pendingPurchase.itemSku, pendingPurchase.itemToken,
                                 pendingPurchase.developerPayload, pendingPurchase.callback,
                                 pendingPurchase.userData, "failed", -1, "");
                pendingPurchase = null;
                verifyPurchaseNext(null);
            }
        });
    }
};

// Each result is turned into a JSON string on the SDK's callback thread, and only the finished
// string is passed to the Main context for the native call.
AppsFlyerConversionListener conversionListener =
    new AppsFlyerConversionListener()

{

    /* Returns the attribution or install data of the user from the AppsFlyer backend. */
    public void onConversionDataSuccess(Map<String, Object> conversionData){
        final String dataStr = new JSONObject(conversionData).toString();
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
        public void run()
        {
            onConversionDataSuccessNative(onConversionDataSuccessCallback, attributionChangedUserData, dataStr);
        }
    });
}


/*

**This method is invoked if there is any error when attempting to retrieve the conversion data.*/
@Override
public void onConversionDataFail(final String error){
    Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
    public void run()
    {
        onConversionDataFailNative(onConversionDataFailCallback, attributionChangedUserData, error);
    }
});
}

@Override
public void onAppOpenAttribution(Map<String, String> attributionData){
    final String dataStr = new JSONObject(attributionData).toString();
    Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
    public void run()
    {
        onAppOpenAttributionNative(onAppOpenAttributionCallback, attributionChangedUserData, dataStr);
    }
});
}

@Override
public void onAttributionFailure(final String error) {
    Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
    public void run()
    {
        onAttributionFailureNative(onAppOpenAttributionFailureCallback, attributionChangedUserData, error);
    }
});
}
};


// The listener passed to start ignores both outcomes, so a failed start is not reported to native
// code.
AppsFlyerLib.getInstance().init(devKey, conversionListener, _activityContext);
AppsFlyerLib.getInstance().registerValidatorListener(_activityContext, validationCallback);

if (!onelinkId.isEmpty()) {
    AppsFlyerLib.getInstance().setAppInviteOneLink(onelinkId);
}

AppsFlyerLib.getInstance().start(_activityContext, devKey, new AppsFlyerRequestListener() {
    @Override
    public void onSuccess() {}

    @Override
    public void onError(int code, String message)
    {

    }
});

// Uses the application stored by init, so init must run before setup.
AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(_application).build());

// This covers a connector requested before setup; a request made after setup is built by
// usePurchaseConnector.
if(_usePurchaseConnector)
    initPurchaseConnector();

// Set last, so an exception thrown earlier leaves the flag false and a later call runs the whole
// setup again.
initialized = true;
}

public static void pauseAdjust(){}
public static void resumeAdjust() {}

/**
 * Only stored here; it takes effect on the next validation verifyPurchaseNext starts.
 */
public static void setGooglePlayPublicKey(String publicKey)
{
    MCAppsFlyerWrapper.publicKey = publicKey;
}

public static void setCustomerUserId(String id)
{
    AppsFlyerLib.getInstance().setCustomerUserId(id);
}

public static void setRegistrationId(String id) {}

public static void trackDeepLink(Uri uri) {}

/**
 * The link is always stored, but the SDK gets it now only after setup; before setup, it is passed
 * on during setup.
 */
public static void setAppInviteOneLink(String onelink)
{
    MCAppsFlyerWrapper.onelinkId = onelink;
    if(initialized)
    {
        AppsFlyerLib.getInstance().setAppInviteOneLink(MCAppsFlyerWrapper.onelinkId);
    }
}

public static void trackSimpleEvent(String event)
{
    Map<String, Object> eventValue = new HashMap();
    // An empty map logs the event with no parameters.
    AppsFlyerLib.getInstance().logEvent(_activityContext, event, eventValue);
}

/**
 * Always logs a purchase event, with the currency and the revenue text as parameters; the revenue
 * is passed as a string, not parsed.
 */
public static void trackRevenueEvent(String eventKey, String eventValue, String currency)
{
    Map<String, Object> eventValueObj = new HashMap<>();
    eventValueObj.put(AFInAppEventParameterName.CURRENCY, currency);
    eventValueObj.put(AFInAppEventParameterName.REVENUE, eventValue);
    AppsFlyerLib.getInstance().logEvent(_activityContext, AFInAppEventType.PURCHASE, eventValueObj);
}

public static void trackSessionStart() {}

public static void trackSessionEnd() {}

public static void trackDeepLink(String deepLink) {
    Uri uri = Uri.parse(deepLink);
    trackDeepLink(uri);
}


/**
 * Only top-level string values are copied: {"a":"x","b":2} gives {a=x}. If the JSON does not
 * parse, the error is logged and the impression is still logged with the keys copied so far, which
 * may be none.
 */
public static void logCrossPromoteImpression(String appId, String campaign, String dataJson)
{
    Map<String, String> parametersMap = new HashMap<String, String>();
    try
    {
        JSONObject json = new JSONObject(dataJson);
        Iterator<String> keys = json.keys();

        while (keys.hasNext())
        {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof String)
            {
                parametersMap.put(key, (String) value);
            }
        }
    }
    catch (Exception e)
    {
        Log.e(logDomain, e.getMessage(), e);
    }
    CrossPromotionHelper.logCrossPromoteImpression(_activityContext, appId, campaign, parametersMap);
}

/**
 * Extracts parameters the same way as logCrossPromoteImpression, then logs the click and opens the
 * store page.
 */
public static void logAndOpenStore(String appId, String campaign, String dataJson)
{
    Map<String, String> parametersMap = new HashMap<String, String>();
    try
    {
        JSONObject json = new JSONObject(dataJson);
        Iterator<String> keys = json.keys();

        while (keys.hasNext())
        {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof String)
            {
                parametersMap.put(key, (String) value);
            }
        }
    }
    catch (Exception e)
    {
        Log.e(logDomain, e.getMessage(), e);
    }
    CrossPromotionHelper.logAndOpenStore(_activityContext, appId, campaign, parametersMap);
}

/**
 * Matching is exact and case-sensitive, and any unrecognised provider falls back to appodeal. A
 * null provider throws.
 */
private static MediationNetwork typeFromProvider(String provider)
{
    MediationNetwork retVal = MediationNetwork.appodeal;
    if (provider.equals("applovin_max_sdk"))
    {
        retVal = MediationNetwork.applovinmax;
    }
    else if (provider.equals("ironsource"))
    {
        retVal = MediationNetwork.ironsource;
    }
    else if (provider.equals("customMediation"))
    {
        retVal = MediationNetwork.customMediation;
    }
    return retVal;
}

public static void trackAdRevenueImpression(String provider, String revenue, String currency, String placement, String network)
{
    // Text that is not a number throws NumberFormatException here, for example "abc"; "0.0125"
    // gives 0.0125.
    double priceAmount = Double.parseDouble(revenue);
    Map<String, String> extra = new HashMap<String, String>();

    extra.put("placement", placement);

    // Needs an ISO 4217 code such as "USD"; an unknown code throws IllegalArgumentException before
    // anything is logged.
    Currency currencyInstance = Currency.getInstance(currency);

    AppsFlyerAdRevenue.logAdRevenue(
        network,                        // Pass your monetization partner
        typeFromProvider(provider),     // Pass your mediation network
        currencyInstance,               // Pass a currency code
        priceAmount,                    // Pass a revenue amount
        extra                           // The extra might be customized
        );
}

public static void trackAdRevenueImpressionAsync(final String provider, final String revenue, final String currency, final String placement, final String network)
{
    // A new thread is started per call, and exceptions raised on it never reach the caller: a
    // revenue that does not parse or an unknown currency only skips the event.
    new Thread(new Runnable()
    {
        public void run()
        {
            // NumberFormatException from parseDouble is a subclass of IllegalArgumentException, so
            // this one catch covers both the bad-revenue case and the bad-currency case.
            try
            {
                trackAdRevenueImpression(provider, revenue, currency, placement, network);
            }
            catch (IllegalArgumentException e)
            {
                Log.e(logDomain, e.getMessage(), e);
            }
        }
    }).start();
}


/**
 * purchaseVerified hands back the request's own sku, token, payload, callback and user data
 * together with the status and state chosen by the validator listener.
 */
public static native void purchaseVerified(String itemSku, String itemToken, String developerPayload, long callback, long userData, String status, long state, String extras);
public static native void automaticVerificationForAppsFlyerFailed(long automaticVerificationForAppsFlyerFailedCallback, long automaticVerificationForAppsFlyerFailedUserData, String error);

/**
 * One queued verification request; the signature, payload, price and country go to the SDK, while
 * the sku, token, callback and user data come back through purchaseVerified.
 */
static class PurchaseInfo
{
    PurchaseInfo(String itemSku, String itemToken, String developerPayload, String signature, double price, String countryCode, long callback, long userData) {
        this.itemSku = itemSku;
        this.itemToken = itemToken;
        this.developerPayload = developerPayload;
        this.signature = signature;
        this.price = price;
        this.countryCode = countryCode;
        this.callback = callback;
        this.userData = userData;
    }

    public String itemSku;
    public String itemToken;
    public String developerPayload;
    public String signature;
    public double price;
    public String countryCode;
    public long callback;
    public long userData;
}

/**
 * A FIFO queue of waiting requests plus a single in-flight slot; at most one validation runs at a
 * time.
 */
private static ArrayList<PurchaseInfo> pendingPurchases = new ArrayList<>();
private static PurchaseInfo pendingPurchase = null;

/**
 * Runs on the Main context: it appends the purchase if there is one, then starts the head of the
 * queue only if the slot is empty, so null just moves the queue along. For example, if A and then
 * B are queued, A starts and B waits; A's result clears the slot and calls this with null, which
 * starts B.
 */
public static void verifyPurchaseNext(final PurchaseInfo purchase)
{
    Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
    public void run()
    {
        if(purchase != null)
        {
            MCAppsFlyerWrapper.pendingPurchases.add(purchase);
        }
        if(MCAppsFlyerWrapper.pendingPurchase == null && MCAppsFlyerWrapper.pendingPurchases.size() > 0)
        {
            MCAppsFlyerWrapper.pendingPurchase = MCAppsFlyerWrapper.pendingPurchases.remove(0);
            // The price becomes text with String.valueOf: 0.99 gives "0.99" and 2.0 gives "2.0".
            final String priceStr = String.valueOf(MCAppsFlyerWrapper.pendingPurchase.price);
            final Map<String, String> eventValues = new HashMap<String,String>();
            // The SDK call itself is made on the AndroidUi context, and no extra event values are
            // sent.
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
            public void run()
            {
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(_activityContext, publicKey, MCAppsFlyerWrapper.pendingPurchase.signature, MCAppsFlyerWrapper.pendingPurchase.developerPayload, priceStr, MCAppsFlyerWrapper.pendingPurchase.countryCode, eventValues);
            }
        });
    }
}
});
}

/**
 * The outcome arrives later through purchaseVerified with this call's callback and userData, not
 * as a return value.
 */
public static void verifyPurchase(String itemSku, String itemToken, String developerPayload, String signature, double price, String countryCode, long callback, long userData)
{
    PurchaseInfo pInfo = new PurchaseInfo(itemSku, itemToken, developerPayload, signature, price, countryCode, callback, userData);
    verifyPurchaseNext(pInfo);
}

/**
 * Once the flag is set it is never cleared, so the client is built at most once, either by setup
 * or by usePurchaseConnector.
 */
private static boolean _usePurchaseConnector = false;
static private PurchaseClient afPurchaseClient = null;

public static void usePurchaseConnector()
{
    // Repeat calls return here, so the connector is never built twice.
    if(_usePurchaseConnector) return;

    _usePurchaseConnector = true;
    if(initialized)
    {
        initPurchaseConnector();
    }
}

/**
 * Builds a Google Play client that logs subscriptions and logs in-app purchases automatically,
 * uses the sandbox flag from setup, and adds no extra event data because both data sources return
 * empty maps. It reads the application stored by init.
 */
private static void initPurchaseConnector()
{
    PurchaseClient.Builder builder = new PurchaseClient.Builder(_application.getApplicationContext(), Store.GOOGLE)
    .logSubscriptions(true)
    .autoLogInApps(true)
    .setSandbox(_sandbox)
    .setSubscriptionPurchaseEventDataSource(purchases -> new HashMap<>())
    .setInAppPurchaseEventDataSource(purchases -> new HashMap<>())
    .setSubscriptionValidationResultListener(new PurchaseClient.SubscriptionPurchaseValidationResultListener() {
    // Subscription results keyed by product id are only logged; native code hears only about
    // onFailure.
    @Override
    public void onResponse(Map<String, ? extends SubscriptionValidationResult> map) {
        if (map == null) return;
        for (Map.Entry<String, ? extends SubscriptionValidationResult> entry: map.entrySet()) {
            String productId = entry.getKey();
            SubscriptionValidationResult validationResult = entry.getValue();

            if (validationResult.getSuccess()) {
                Log.d(logDomain, "[PurchaseConnector]: Subscription with ID " + productId + " was validated successfully");
                Log.d(logDomain, validationResult.getSubscriptionPurchase().toString());
            } else {
                Log.d(logDomain, "[PurchaseConnector]: Subscription with ID " + productId + " wasn't validated successfully");
                Log.d(logDomain, validationResult.getFailureData().toString());
            }
        }
    }

    @Override
    public void onFailure(String message, Throwable exception) {
        // The failure message is forwarded to native code with the handle and user data stored by
        // setPurchaseConnectorCallback.
        Log.d(logDomain, "[PurchaseConnector]: Validation fail: " + message);
        automaticVerificationForAppsFlyerFailed(automaticVerificationForAppsFlyerFailedCallback, automaticVerificationForAppsFlyerFailedUserData, message);

        if (exception != null) {
            exception.printStackTrace();
        }
    }
})
.setInAppValidationResultListener(new PurchaseClient.InAppPurchaseValidationResultListener() {
// In-app results are keyed by purchase token and, like subscription results, are only logged.
@Override
public void onResponse(Map<String, ? extends InAppPurchaseValidationResult> map) {
    if (map == null) return;
    for (Map.Entry<String, ? extends InAppPurchaseValidationResult> entry: map.entrySet()) {
        String purchaseToken = entry.getKey();
        InAppPurchaseValidationResult validationResult = entry.getValue();


        if (validationResult.getSuccess()) {
            Log.d(logDomain, "[PurchaseConnector]: Product with Purchase Token " +
                  purchaseToken + " was validated successfully");
            Log.d(logDomain, validationResult.getProductPurchase().toString());
        } else {
            Log.d(logDomain, "[PurchaseConnector]: Subscription with Purchase Token " +
                  purchaseToken + " wasn't validated successfully");
            Log.d(logDomain, validationResult.getFailureData().toString());
        }
    }
}

@Override
public void onFailure(String message, Throwable exception) {
    Log.d(logDomain, "[PurchaseConnector]: Validation fail: " + message);
    automaticVerificationForAppsFlyerFailed(automaticVerificationForAppsFlyerFailedCallback, automaticVerificationForAppsFlyerFailedUserData, message);
    if (exception != null) {
        exception.printStackTrace();
    }
}
});
// Transactions are observed only after the client is built and startObservingTransactions is
// called.
afPurchaseClient = builder.build();
afPurchaseClient.startObservingTransactions();
}

}
