/*
 * Stand-in for the AppsFlyer attribution service's purchase connector (the real one is not here):
 * only the members the game's wrapper calls, plus purchaseUpdated, which stands in for the store
 * telling the observing client of a purchase. A purchase without a token fails its request; a test
 * purchase validates only on a sandbox client and a real one only in production. Validated
 * purchases are recorded (logged under the tag "AppsFlyer") with the data source's parameters.
 */
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PurchaseClient {
    private static PurchaseClient observing;

    private final Builder settings;

    private PurchaseClient(Builder settings) {
        this.settings = settings;
    }

    /**
     * Only records this instance as the one static observer that purchaseUpdated reports to,
     * replacing any earlier one. The real connector starts watching the store's billing updates
     * instead.
     */
    public void startObservingTransactions() {
        observing = this;
        Log.i("AppsFlyer", "startObservingTransactions sandbox " + settings.sandbox);
    }

    /** The store reports a purchase to the observing client. */
    public static void purchaseUpdated(String productId, String purchaseToken, boolean subscription, boolean testPurchase) {
        PurchaseClient client = observing;
        if (client == null || !(subscription ? client.settings.logSubscriptions : client.settings.autoLogInApps)) {
            return;
        }
        Builder settings = client.settings;
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            String message = "no purchase token for " + productId;
            if (subscription) {
                settings.subscriptionListener.onFailure(message, null);
            } else {
                settings.inAppListener.onFailure(message, null);
            }
            return;
        }
        // The result is decided locally, by comparing the test flag with the sandbox setting,
        // where the real connector has its servers validate the purchase.
        boolean success = testPurchase == settings.sandbox;
        String failure = success ? null : (testPurchase ? "test purchase on a production client" : "real purchase on a sandbox client");
        String purchase = productId + " " + purchaseToken;
        if (success) {
            Map<String, Object> parameters = subscription
                    ? settings.subscriptionDataSource.onNewPurchases(Collections.singletonList(productId))
                    : settings.inAppDataSource.onNewPurchases(Collections.singletonList(productId));
            Log.i("AppsFlyer", "purchase " + purchase + " " + new TreeMap<>(parameters));
        }
        if (subscription) {
            settings.subscriptionListener.onResponse(Collections.singletonMap(productId, new SubscriptionValidationResult(success, purchase, failure)));
        } else {
            settings.inAppListener.onResponse(Collections.singletonMap(purchaseToken, new InAppPurchaseValidationResult(success, purchase, failure)));
        }
    }

    public interface SubscriptionPurchaseEventDataSource {
        Map<String, Object> onNewPurchases(List<String> purchases);
    }

    public interface InAppPurchaseEventDataSource {
        Map<String, Object> onNewPurchases(List<String> purchases);
    }

    public interface SubscriptionPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends SubscriptionValidationResult> result);

        void onFailure(String message, Throwable error);
    }

    public interface InAppPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends InAppPurchaseValidationResult> result);

        void onFailure(String message, Throwable error);
    }

    public static class Builder {
        private boolean logSubscriptions;
        private boolean autoLogInApps;
        private boolean sandbox;
        private SubscriptionPurchaseEventDataSource subscriptionDataSource;
        private InAppPurchaseEventDataSource inAppDataSource;
        private SubscriptionPurchaseValidationResultListener subscriptionListener;
        private InAppPurchaseValidationResultListener inAppListener;

        /**
         * The context and store are ignored in this stub, so every builder behaves the same
         * whichever store is passed.
         */
        public Builder(Context context, Store store) {
        }

        public Builder logSubscriptions(boolean logSubscriptions) {
            this.logSubscriptions = logSubscriptions;
            return this;
        }

        public Builder autoLogInApps(boolean autoLogInApps) {
            this.autoLogInApps = autoLogInApps;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        public Builder setSubscriptionPurchaseEventDataSource(SubscriptionPurchaseEventDataSource dataSource) {
            subscriptionDataSource = dataSource;
            return this;
        }

        public Builder setInAppPurchaseEventDataSource(InAppPurchaseEventDataSource dataSource) {
            inAppDataSource = dataSource;
            return this;
        }

        public Builder setSubscriptionValidationResultListener(SubscriptionPurchaseValidationResultListener listener) {
            subscriptionListener = listener;
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            inAppListener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}
