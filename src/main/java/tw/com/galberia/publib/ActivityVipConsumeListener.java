/*
 * Receives the billing client's consume response and passes it to one ActivityVip method, along
 * with the purchase, two flags, two timestamps and a result callback captured at construction.
 * Each field is set once in the constructor and only read when the response arrives.
 */
package tw.com.galberia.publib;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

public final class ActivityVipConsumeListener implements ConsumeResponseListener {
    public final ActivityVip activity;
    public final Purchase purchase;
    public final boolean flag;
    public final long timeMillis;
    public final long otherTimeMillis;
    public final ActivityVip.IDoNextWithResult callback;
    public final boolean flag2;

    public ActivityVipConsumeListener(ActivityVip activity, Purchase purchase, boolean flag, long timeMillis, long otherTimeMillis, ActivityVip.IDoNextWithResult callback, boolean flag2) {
        this.activity = activity;
        this.purchase = purchase;
        this.flag = flag;
        this.timeMillis = timeMillis;
        this.otherTimeMillis = otherTimeMillis;
        this.callback = callback;
        this.flag2 = flag2;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String jsonStr) {
        // Arguments keep the constructor's order, with the billing result and the string the
        // client supplies appended last.
        activity._lambda$handlePurchase$14$ActivityVip(purchase, flag, timeMillis, otherTimeMillis, callback, flag2, billingResult, jsonStr);
    }
}
