/*
 * Adapts the Amazon in-app purchasing service to the Provider interface. Registration queues
 * product IDs, sends them in batches of at most 100, and reports to the delegate once the last
 * batch response arrives. Each request's RequestId is stored with its context (product ID, or
 * whether it is a restore) so the asynchronous listener callbacks can match responses to requests.
 * Transactions built from receipts are kept in a pending map by token until finishTransaction
 * removes them and reports fulfillment.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.velsavio.inapppurchases.FlatListsHelper;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonProvider implements Provider, PurchasingListener {
    /**
     * Joins product ID lists into one string for the delegate's register callbacks.
     */
    private static final String FLAT_LIST_SEPARATOR = "|";
    private static final String LOG_DOMAIN = "AmazonProvider";

    /**
     * IDs still waiting to be sent. Each batch is cut from the front.
     */
    private List<String> _productsToFetch = new ArrayList<String>();
    /**
     * True from registerProducts until the final batch response. While set, a new registration is
     * refused.
     */
    private boolean _fetchingProducts = false;
    /**
     * Products from completed registrations. Only these can be purchased or priced.
     */
    private HashMap<String, Product> _products = new HashMap<String, Product>();

    /**
     * These two accumulate results across all batches of the current registration.
     */
    private HashMap<String, Product> _fetchedProducts = new HashMap<String, Product>();
    private HashSet<String> _failedProducts = new HashSet<String>();

    private HashMap<RequestId, String> _purchaseRequests = new HashMap<RequestId, String>();
    /**
     * The value records whether the request was a restore.
     */
    private HashMap<RequestId, Boolean> _updateRequests = new HashMap<RequestId, Boolean>();

    private HashMap<String, Transaction> _pendingTransactions = new HashMap<String, Transaction>();

    private ProviderDelegate _delegate;

    public AmazonProvider(Activity context, ProviderDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        _delegate = delegate;
        // Registers this object to receive the service's asynchronous responses.
        PurchasingService.registerListener(context, this);
    }

    // Private
    private boolean fetchProducts() {
        // Returning false tells onProductDataResponse that the queue is drained.
        if (_productsToFetch.isEmpty()) {
            return false;
        }

        Set<String> productsToFetch = new HashSet<String>();
        // Example with 250 IDs: the first call sends 100 and keeps 150, the next sends 100 and
        // keeps 50, the third sends 50 and clears the list, and the fourth returns false.
        if (_productsToFetch.size() > 100) {
            productsToFetch.addAll(_productsToFetch.subList(0, 100));
            _productsToFetch = _productsToFetch.subList(100, _productsToFetch.size());
        } else {
            productsToFetch.addAll(_productsToFetch);
            _productsToFetch.clear();
        }
        PurchasingService.getProductData(productsToFetch);

        return true;
    }

    // Public
    public boolean registerProducts(String[] productIds, String[] consumables, String[] subscriptions) {
        // None of the arrays may be null, or reading length throws.
        if (productIds.length == 0 && consumables.length == 0 && subscriptions.length == 0) {
            Log.e(LOG_DOMAIN, "Empty product Id lists");
            return false;
        }
        if (_fetchingProducts) {
            Log.e(LOG_DOMAIN, "A product list registration is already in progress");
            return false;
        }

        // Duplicates are removed only within one batch, since each batch goes into a set.
        if (productIds.length > 0) {
            _productsToFetch.addAll(Arrays.asList(productIds));
        }
        if (consumables.length > 0) {
            _productsToFetch.addAll(Arrays.asList(consumables));
        }
        if (subscriptions.length > 0) {
            _productsToFetch.addAll(Arrays.asList(subscriptions));
        }
        _fetchingProducts = true;
        // At least one array is non-empty here, so a first batch is always sent.
        fetchProducts();
        return true;
    }

    public void forceUpdate() {
        // Marked as not a restore, so its receipts are reported as completed purchases.
        RequestId requestId = PurchasingService.getPurchaseUpdates(false);
        _updateRequests.put(requestId, false);
    }

    public void registerSubscriptionGroups(SubscriptionGrouping grouping) {
        Log.w(LOG_DOMAIN, "Not supported on this platform");
    }

    public void setSubscriptionProrationModes (
            SubscriptionProrationMode immediateWithTimeProrationMode,
            SubscriptionProrationMode immediateAndChargeProrationMode) {
        Log.w(LOG_DOMAIN, "Not supported on this platform");
    }

    public boolean isAppReceiptDataEmpty() {
        return false;
    }

    @Override
    public PurchaseRequestResult performPurchase(Activity activity, String productId, String developerPayload) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return PurchaseRequestResult.Invalid;
        }
        // Only IDs fetched by a completed registration are accepted.
        if (!_products.containsKey(productId)) {
            Log.e(LOG_DOMAIN, "Unknown product Id");
            return PurchaseRequestResult.Unknown;
        }
        RequestId requestId = PurchasingService.purchase(productId);
        // Kept so onPurchaseResponse can recover the requested product ID.
        _purchaseRequests.put(requestId, productId);
        return PurchaseRequestResult.OK;
    }

    public void restorePurchases() {
        RequestId requestId = PurchasingService.getPurchaseUpdates(true);
        _updateRequests.put(requestId, true);
    }

    public double getPrice(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return -1;
        }
        return -1;
    }

    public String getCurrencyCode(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }
        return "USD";
    }

    public String getPriceString(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }
        Product product = _products.get(productId);
        if (product == null) {
            Log.e(LOG_DOMAIN, "Unknown product Id");
            return "";
        }
        // Returns the price string exactly as the service formatted it.
        return product.getPrice();
    }

    public boolean isProductInHistory(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        }
        return false;
    }

    public void finishTransaction(Transaction transaction) {
        if (transaction == null) {
            Log.e(LOG_DOMAIN, "transaction must not be null");
            return;
        }
        // The transaction is dropped from the pending map before fulfillment is reported.
        // Fulfillment is only sent for a receipt id that is there and not empty.
        _pendingTransactions.remove(transaction.token());
        String id = transaction.receiptData();
        if (id != null && !id.isEmpty()) {
            PurchasingService.notifyFulfillment(id, FulfillmentResult.FULFILLED);
        }
        // The delegate is notified even when no fulfillment was sent.
        _delegate.finishPurchaseComplete(transaction.productId());
    }

    public void finishTransaction(String transactionToken) {
        if (transactionToken == null || transactionToken.isEmpty()) {
            Log.e(LOG_DOMAIN, "token must not be null or empty");
            return;
        }
        // Only transactions built from receipts are stored, so this fails for empty transactions,
        // which have no token.
        Transaction transaction = _pendingTransactions.get(transactionToken);
        if (transaction == null) {
            Log.e(LOG_DOMAIN, String.format("Transaction for token: %s not found", transactionToken));
            return;
        }
        finishTransaction(transaction);
    }

    // PurchasingListener
    public void onProductDataResponse(final ProductDataResponse response) {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            final Map<String, Product> products = response.getProductData();
            if (products != null && !products.isEmpty()) {
                _fetchedProducts.putAll(products);
            }
        }

        // Unavailable SKUs are collected whatever the request status.
        final Set<String> unavailableSkus = response.getUnavailableSkus();
        if (unavailableSkus != null && !unavailableSkus.isEmpty()) {
            _failedProducts.addAll(unavailableSkus);
        }

        // A true result means another batch was sent, so reporting waits for its response.
        if (!fetchProducts()) {
            _fetchingProducts = false;

            /* registration is complete, notify the result */
            if (_fetchedProducts.isEmpty()) {
                // Failure is reported only when no product was fetched, using the failed SKUs or
                // an empty string if none were named.
                if (!_failedProducts.isEmpty()) {
                    final List<String> values = new LinkedList<String>(_failedProducts);
                    _failedProducts.clear();
                    _delegate.registerProductsFailed(FlatListsHelper.join(values, FLAT_LIST_SEPARATOR));
                } else {
                    _delegate.registerProductsFailed("");
                }
            } else {
                // On partial success, failed SKUs are discarded. The reported list holds every
                // known product, including those from earlier registrations.
                _products.putAll(_fetchedProducts);
                _fetchedProducts.clear();
                _failedProducts.clear();
                _delegate.registerProductsComplete(FlatListsHelper.join(new LinkedList<String>(_products.keySet()), FLAT_LIST_SEPARATOR));
            }
        }
    }

    private Transaction transactionForReceipt(final Receipt receipt, final String productId, final String userId, final boolean restored) {
        final String receiptId = receipt.getReceiptId();
        final Date purchaseDate = receipt.getPurchaseDate();
        Date chargeDate = null;
        // For subscriptions the cancel date becomes the charge date; for other types it stays null
        // and is sent as -1.
        if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
            chargeDate = receipt.getCancelDate();
        }

        // Example: a receipt ID hashing to 42 and a purchase time of 5000 ms give the token
        // "425000". The same receipt always yields the same token, so a repeat replaces its
        // pending entry.
        String token = Integer.toString(receiptId.hashCode()) + Long.toString(purchaseDate.getTime());
        String realProductId;
        // The updates path passes null, so the SKU is read from the receipt.
        if (productId == null || productId.isEmpty()) {
            realProductId = receipt.getSku();
        } else {
            realProductId = productId;
        }
        Transaction transaction = new Transaction(token,
            realProductId,
            receiptId,
            userId,
            null,
            purchaseDate.getTime() / 1000, // dates are UNIX timestamp in seconds
            chargeDate != null ? chargeDate.getTime() / 1000 : -1, // nullable, -1.0 means n/a
            restored,
            false,
            false
        );
        // Stored so finishTransaction(String) can find it later.
        _pendingTransactions.put(token, transaction);
        return transaction;
    }

    private Transaction emptyTransactionForProductId(final String productId) {
        // Has no token or receipt, so it is never pending and fulfillment is never sent for it.
        return new Transaction(null,
            productId,
            null,
            null,
            null,
            -1.0,
            -1.0,
            false,
            false,
            false
        );
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        final RequestId requestId = response.getRequestId();
        String message = null;

        // Removed so the map does not grow. The result is null when the RequestId was never
        // recorded.
        String productId = _purchaseRequests.remove(requestId);

        boolean purchaseFailed = false;

        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL || status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            final Receipt receipt = response.getReceipt();

            Transaction transaction = null;
            // ALREADY_PURCHASED has no new receipt to record, so only the product ID is reported.
            if (status != PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
                final UserData userData = response.getUserData();
                transaction = transactionForReceipt(receipt, productId, userData.getUserId(), false);
            } else {
                transaction = emptyTransactionForProductId(productId);
            }

            _delegate.purchaseComplete(transaction);

        } else {
            purchaseFailed = true;
            switch (status) {
                case FAILED:
                message = "Unknown";
                break;
                case INVALID_SKU:
                message = "Invalid SKU";
                break;
                case NOT_SUPPORTED:
                message = "Unsupported";
                break;
                default:
                message = "Unknown";
            }
        }

        if (purchaseFailed) {
            if (productId == null) {
                productId = "";
            }

            // The code is the status's position in its enum declaration.
            _delegate.purchaseFailed(productId, status.ordinal(), message);
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        final RequestId requestId = response.getRequestId();
        String message = null;
        // A missing entry is treated as a non-restore update.
        Boolean restore = _updateRequests.remove(requestId);
        if (restore == null) {
            restore = false;
        }
        if (status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            final List<Receipt> receipts = response.getReceipts();
            final UserData userData = response.getUserData();
            /* process all the restored transactions */
            for (final Receipt receipt : receipts) {
                final Transaction transaction = transactionForReceipt(receipt, null, userData.getUserId(), restore);
                if (restore) {
                    _delegate.purchaseRestored(transaction);
                } else {
                    _delegate.purchaseComplete(transaction);
                }

            }
            if (response.hasMore()) {
                /* if we have more transactions, start a new request */
                RequestId requestId2 = PurchasingService.getPurchaseUpdates(false);
                _updateRequests.put(requestId2, restore);
            } else {
                /* no more transaction to process, we are done */
                _delegate.restorePurchasesComplete();
            }
        } else if (restore) {
            /* Restore has failed */
            switch (status) {
                case FAILED:
                message = "Unknown";
                break;
                case NOT_SUPPORTED:
                message = "Unsupported";
                break;
                default:
                message = "";
            }
            _delegate.restorePurchasesFailed(message);
        }
    }
}
