/*
 * Stand-in for the AppsFlyer attribution service's purchase connector (the real one is not here):
 * only the members the game's wrapper calls. One purchase's validation result.
 */
package com.appsflyer.internal.models;

public class InAppPurchaseValidationResult {
    private final boolean success;
    private final String purchase;
    private final String failureData;

    public InAppPurchaseValidationResult(boolean success, String purchase, String failureData) {
        this.success = success;
        this.purchase = purchase;
        this.failureData = failureData;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getProductPurchase() {
        return purchase;
    }

    public String getFailureData() {
        return failureData;
    }
}
