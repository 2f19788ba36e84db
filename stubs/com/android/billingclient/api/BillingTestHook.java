// Stand-in for Google Play Billing: the shop behind the stand-in client, empty unless a test fills it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For tests only; nothing in src/main calls it. The shop sells the products a test adds, and the
 * account owns the purchases a test adds.
 * Consuming a purchase ends its ownership and puts it in the history.
 */
public final class BillingTestHook {
    private static final Map<String, String> prices = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private BillingTestHook() {
    }

    /** Puts a product on sale at the given price text. */
    public static synchronized void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Gives the account a purchase; purchaseState is a Purchase.PurchaseState value. */
    public static synchronized void addPurchase(String sku, int purchaseState, long purchaseTime) {
        owned.add(new Purchase(sku, purchaseState, purchaseTime));
    }

    /** Empties the shop, the purchases and the history. */
    public static synchronized void reset() {
        prices.clear();
        owned.clear();
        history.clear();
    }

    static synchronized List<SkuDetails> products(List<String> skus) {
        List<SkuDetails> res = new ArrayList<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                res.add(new SkuDetails(sku, prices.get(sku)));
            }
        }
        return res;
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(owned);
    }

    static synchronized List<PurchaseHistoryRecord> history() {
        return new ArrayList<>(history);
    }

    /** Uses up the owned purchase with this token; false when there is none. */
    static synchronized boolean consume(String purchaseToken) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(p);
                history.add(new PurchaseHistoryRecord(p));
                return true;
            }
        }
        return false;
    }
}
