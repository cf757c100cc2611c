/*
 * Forwards billing callbacks from BillingListener to the Unity activity. A connection change
 * starts a subscription check. Loaded prices and purchase results go to the Unity object
 * NativeReceiver, and a consume or acknowledge closes the order. A purchase is reported under the
 * order number recorded for its SKU when there is one, and under the centerOrderNo passed in
 * otherwise. That number is marked in BillingPayloadInjector.injectedPayloads before sendPayResult
 * runs. Failures and errors clear the pending purchase on the activity and then tell Unity, except
 * for setup failures.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Locale;

class GooglePayReceiver extends BillingListener {

    private static final String TAG = "Dreamland";

    final UnityPlayerActivity activity;

    GooglePayReceiver(UnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        Log.d(TAG, "onSetupSuccess");
        // Runs on every connection change whether connected is true or false, so
        // checkSubscriptions also runs after a disconnect.
        activity.checkSubscriptions();
    }

    @Override
    public boolean onRecheck(String sku, Purchase purchase, boolean success) {
        // Only logs the SKU and purchase state of the purchase being rechecked.
        Log.d(TAG, "onRecheck: " + new StringBuffer("检测到未处理的订单: ")
                .append(String.format(Locale.getDefault(),
                        "%s , %s", purchase.getSku(), purchase.getPurchaseState())));
        return false;
    }

    @Override
    public void onSkuDetailsLoaded(String itemType, List<SkuDetails> skuDetailsList, boolean success) {
        // Only successful queries reach Unity. Each line reads sku#price#currency.
        if (!success) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        // The string sent to Unity starts with this fixed header line. Two SKUs therefore produce
        // three newline-terminated lines with the header first, and an empty list sends only the
        // header.
        sb.append("查询商品信息成功:\n");
        for (SkuDetails details : skuDetailsList) {
            sb.append(String.format(
                    Locale.getDefault(), "%s#%s#%s\n",
                    details.getSku(), details.getPrice(), details.getPriceCurrencyCode()));
        }
        Log.d(TAG, "onQuerySuccess: " + sb);
        activity.sendUnityMessage("NativeReceiver", "GetPriceCurrency", sb.toString());
    }

    @Override
    public boolean onPurchaseSuccess(String centerOrderNo, Purchase purchase, boolean success) {
        // 额外处理一次记录的订单
        String orderRecord = activity.getOrderRecord(purchase.getSku());

        // A recorded order number for the SKU overrides the one passed in; with no record,
        // centerOrderNo is kept.
        if (orderRecord != null) centerOrderNo = orderRecord;

        Log.d(TAG, "谷歌充值:onPurchaseSuccess: orderNum=" + orderRecord);
        Log.d(TAG, "谷歌充值:onPurchaseSuccess: centerOrderNo=" + centerOrderNo);
        Log.d(TAG, "谷歌充值:onPurchaseSuccess: purchase.getDeveloperPayload()=" + purchase.getDeveloperPayload());
        // Passes the static orderNo and the purchase's developer payload, not the centerOrderNo
        // chosen above, with the callback name as a label.
        activity.verifyOrderNumber(UnityPlayerActivity.orderNo, purchase.getDeveloperPayload(), "onPurchaseSuccess");
        StringBuffer sb = new StringBuffer();
        // Only the log prefix depends on purchase state; a purchase that is not yet paid is still
        // marked and sent to Unity below.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            sb.append("购买成功:");
        } else {
            sb.append("暂未支付:");
        }
        Log.d(TAG, "onPurchaseSuccess: " + sb.append(String.format(Locale.getDefault(),
                "%s \n", purchase.getSku())));

        // The marker is stored under the same order number that sendPayResult receives next.
        BillingPayloadInjector.injectedPayloads.put(centerOrderNo, true);
        activity.sendPayResult(purchase, "Normal", centerOrderNo);

        return false;
    }

    @Override
    public void onConsumeSuccess(Purchase purchase, String purchaseType, boolean success) {
        super.onConsumeSuccess(purchase, purchaseType, success);

        Log.d(TAG, "onConsumeSuccess: " + purchase);
        // A consumed purchase has its SKU's order record removed before the order is closed; the
        // acknowledge path below keeps it.
        activity.removeOrderRecord(purchase.getSku());
        activity.sendCloseOrder(purchase, UnityPlayerActivity.payStarted);
    }

    @Override
    public void onAcknowledgePurchaseSuccess(Purchase purchase, boolean success) {
        super.onAcknowledgePurchaseSuccess(purchase, success);
        Log.d(TAG, "onAcknowledgePurchaseSuccess: " + purchase);
        activity.sendCloseOrder(purchase,UnityPlayerActivity.payStarted);
    }

    @Override
    public void onFail(BillingManager.ErrorType error, int responseCode, boolean success) {
        super.onFail(error, responseCode, success);

        Log.e(TAG, "onFail: " + error + ", responseCode = " + responseCode);
        // Both the failure and the error path drop the pending purchase before Unity hears of it.
        activity.removePendingPurchase();
        // 初始化阶段的失败不通知 Unity
        if (error != BillingManager.ErrorType.SETUP) {
            // Unity receives the response code as a decimal string; for example responseCode 3 is
            // sent as "3".
            activity.sendUnityMessage("NativeReceiver", "GooglePayFailed", Integer.toString(responseCode));
        }
    }

    @Override
    public void onError(BillingManager.ErrorType error, boolean success) {
        super.onError(error, success);
        Log.e(TAG, "onError");

        activity.removePendingPurchase();
        // Unlike onFail, this path also reports setup errors, and it sends an empty string instead
        // of a code.
        activity.sendUnityMessage("NativeReceiver", "GooglePayError", "");
    }

    @Override
    public void onInit() {
        super.onInit();
        Log.e(TAG, "onBillingServiceDisconnected");
    }
}
