// Stand-in for Google Play Billing: the account behind the stand-in client, owning nothing unless a test adds it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * For tests only; nothing in src/main calls it. The account owns the purchases a test adds.
 * Consuming a purchase ends its ownership and puts it in the history.
 */
public final class BillingTestHook {
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private BillingTestHook() {
    }

    /** Gives the account a purchase; purchaseState is a Purchase.PurchaseState value. */
    public static synchronized void addPurchase(String sku, int purchaseState, long purchaseTime) {
        owned.add(new Purchase(sku, purchaseState, purchaseTime));
    }

    /** Empties the purchases and the history. */
    public static synchronized void reset() {
        owned.clear();
        history.clear();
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
