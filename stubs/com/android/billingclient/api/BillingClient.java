// Stand-in for Google Play Billing (3.x API): a client of a shop that sells nothing; the account owns only what a test gives it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once; sells no products, so a billing flow answers ITEM_UNAVAILABLE; purchases
 * and history come from BillingTestHook (none unless a test adds them). Asynchronous answers
 * come on the main thread. Every product is in-app, so the sku types select nothing.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /** Pending purchases are always possible here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /** No billing flow completes here, so the listener is never told anything. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * Setup always succeeds here and the service is never lost; the real client can report a
     * failed setup or a disconnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    /** Nothing to release. */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, BillingTestHook.purchases());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        main.post(() -> responseListener.onSkuDetailsResponse(OK, new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = BillingTestHook.consume(params.getPurchaseToken()) ? OK
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        main.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = BillingTestHook.history();
        main.post(() -> responseListener.onPurchaseHistoryResponse(OK, records));
    }
}
