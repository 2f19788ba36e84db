// Stand-in for Google Play Billing (3.x API): a product the account owns and has not consumed.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    private final int purchaseState;
    private final long purchaseTime;
    private final String purchaseToken = UUID.randomUUID().toString();

    Purchase(String sku, int purchaseState, long purchaseTime) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** The stand-in acknowledges a purchase only by consuming it, which ends its ownership. */
    public boolean isAcknowledged() {
        return false;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return json(false);
    }

    String json(boolean acknowledged) {
        // Only these four fields are written, fewer than Google Play's purchase JSON holds.
        return "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken) + ",\"acknowledged\":" + acknowledged + "}";
    }
}
