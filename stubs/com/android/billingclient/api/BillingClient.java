// Stand-in for Google Play Billing (3.x API): a client of a shop that has nothing unless a test stocks it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Connects at once and answers from BillingTestHook: with nothing added, no products, no
 * purchases, no history, and a billing flow answers ITEM_UNAVAILABLE. Asynchronous answers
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
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** Pending purchases are always possible here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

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
        List<SkuDetails> products = BillingTestHook.products(params.getSkusList());
        main.post(() -> responseListener.onSkuDetailsResponse(OK, products));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Nothing is sold here: a purchase exists only when a test's own call adds one.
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
