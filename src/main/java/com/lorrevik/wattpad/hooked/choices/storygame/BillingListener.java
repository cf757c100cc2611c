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

    public void onConnected(BillingManager.ErrorType result, boolean success) {
    }

    public void onConnectionChanged(boolean connected) {
    }

    public void onSkuDetailsLoaded(String itemType, List<SkuDetails> skuDetailsList, boolean success) {
    }

    public void onPurchase(Purchase purchase, String purchaseType, boolean success) {
    }

    public void onFail(BillingManager.ErrorType result, int requestCode, boolean success) {
    }

    /**
     * By default no purchase is treated as failed and every purchase may be handled.
     */
    public boolean isPurchaseFailed(String sku, Purchase purchase, boolean success) {
        return false;
    }

    public boolean canHandlePurchase(String sku, Purchase purchase, boolean success) {
        return true;
    }

    public void onPurchaseRestored(Purchase purchase, boolean success) {
    }
}
