// Stand-in for Google Play Billing (3.x API): a product on sale and its price; the stand-in sells none.
package com.android.billingclient.api;

/**
 * Abstract here; the real class is concrete and built from JSON.
 */
public abstract class SkuDetails {
    public abstract String getSku();

    public abstract String getPrice();
}
