// Stand-in for Google Play Billing (3.x API): a purchase the account made and consumed.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;
    private final String originalJson;

    /**
     * The real record is built from JSON and a signature.
     */
    PurchaseHistoryRecord(Purchase consumed) {
        sku = consumed.getSku();
        originalJson = consumed.json(true);
    }

    public String getSku() {
        return sku;
    }

    /** The stand-in's billing flow takes no developer payload. */
    public String getDeveloperPayload() {
        return "";
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
