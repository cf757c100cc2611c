package com.lorrevik.wattpad.hooked.choices.storygame;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Default no-op callbacks; subclasses override only what they need.
 */
public class BillingListener {
    public String payload = null;

    public void onInit() {
    }

    public void onError(BillingManager.ErrorType error, boolean success) {
    }

    public void onConnectionChanged(boolean connected) {
    }

    public void onSkuDetailsLoaded(String itemType, List<SkuDetails> skuDetailsList, boolean success) {
    }

    public void onConsumeSuccess(Purchase purchase, String purchaseType, boolean success) {
    }

    public void onFail(BillingManager.ErrorType error, int responseCode, boolean success) {
    }

    /**
     * A true return has the purchase consumed or acknowledged. By default a rechecked purchase is
     * left as it is and a new purchase is finished.
     */
    public boolean onRecheck(String sku, Purchase purchase, boolean success) {
        return false;
    }

    public boolean onPurchaseSuccess(String centerOrderNo, Purchase purchase, boolean success) {
        return true;
    }

    public void onAcknowledgePurchaseSuccess(Purchase purchase, boolean success) {
    }
}
