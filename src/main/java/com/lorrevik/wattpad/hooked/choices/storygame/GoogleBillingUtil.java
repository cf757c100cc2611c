/*
 * Wraps one Play Billing client as a process-wide singleton and turns its callbacks into calls on
 * a single listener. init builds the client and, with auto-connect on, connects. A successful
 * setup loads SKU details into skuDetailsMap and offers owned purchases to the listener again.
 * startPurchase needs those details. Each completed purchase the listener accepts is consumed if
 * it is in-app and acknowledged otherwise. release drops the client, so the next init builds a
 * fresh one.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing: one client, whose results go to the BillingListener given to init. The
 * static settings must be set before init.
 */
public class GoogleBillingUtil implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "UnityPay";
    private static final int OK = BillingClient.BillingResponseCode.OK;
    /**
     * The instance is created eagerly, so the listener and client it holds outlive any one
     * activity until release nulls the client.
     */
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();

    private static boolean isDebug = false;
    private static boolean isAutoConnect = true;
    /**
     * These are parallel arrays matched by index; an SKU missing from skus counts as INAPP.
     */
    private static String[] skus = {};
    private static String[] skuTypes = {};

    private BillingClient billingClient;
    private BillingListener listener;
    /**
     * The map is filled only by successful detail queries and is never cleared, so details survive
     * a release and a later init.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    private GoogleBillingUtil() {
    }

    public static void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    /**
     * skuTypes[i] is the BillingClient.SkuType of skus[i].
     */
    public static void setSkus(String[] skus, String[] skuTypes) {
        GoogleBillingUtil.skus = skus;
        GoogleBillingUtil.skuTypes = skuTypes;
    }

    /**
     * With auto connect, init connects and a lost connection is made again.
     */
    public static void setAutoConnect(boolean autoConnect) {
        isAutoConnect = autoConnect;
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    private void log(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public void init(Activity activity, BillingListener listener) {
        this.listener = listener;
        // A client is built only when none exists; a second init reuses it but replaces the
        // listener, so all later results go to the new listener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }
        // onInit fires before any connection attempt, whether or not auto-connect is on.
        listener.onInit();
        if (isAutoConnect) {
            connect(activity);
        }
    }

    public GoogleBillingUtil connect(Activity activity) {
        // init must come first, because billingClient is null until then; calling this while the
        // client is ready does nothing.
        if (!billingClient.isReady()) {
            log("startConnection");
            billingClient.startConnection(this);
        }
        return this;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        log("onBillingSetupFinished: " + billingResult.getResponseCode());
        // After a failed setup no SKU details load, and startPurchase then reports onError because
        // the client is not ready.
        if (billingResult.getResponseCode() != OK) {
            listener.onFail(BillingManager.ErrorType.SETUP, billingResult.getResponseCode(), false);
            return;
        }
        listener.onConnectionChanged(true);
        // A type with no configured SKU is skipped inside querySkuDetails; skus {gem_100,
        // vip_month} typed {inapp, subs} give one query per type.
        querySkuDetails(BillingClient.SkuType.INAPP);
        querySkuDetails(BillingClient.SkuType.SUBS);
        // The recheck runs on every successful setup, so purchases left owned by an earlier run
        // are offered to the listener again after each connect.
        recheckPurchases(BillingClient.SkuType.INAPP);
        recheckPurchases(BillingClient.SkuType.SUBS);
    }

    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected");
        listener.onConnectionChanged(false);
        // A reconnect happens only while a client exists; after release billingClient is null, so
        // no retry happens.
        if (isAutoConnect && billingClient != null) {
            connect(null);
        }
    }

    /**
     * Reports onError(type, false) and returns false when the client is not connected.
     */
    private boolean isReady(BillingManager.ErrorType type) {
        // After release the client is null, so calls report onError instead of touching an ended
        // client.
        if (billingClient != null && billingClient.isReady()) {
            return true;
        }
        listener.onError(type, false);
        return false;
    }

    private String getSkuType(String sku) {
        // This is a linear search through the parallel arrays, so an unconfigured product is
        // consumed later rather than acknowledged.
        for (int i = 0; i < skus.length; i++) {
            if (skus[i].equals(sku)) {
                return skuTypes[i];
            }
        }
        return BillingClient.SkuType.INAPP;
    }

    private void querySkuDetails(String skuType) {
        List<String> skuList = new ArrayList<>();
        for (String sku : skus) {
            if (getSkuType(sku).equals(skuType)) {
                skuList.add(sku);
            }
        }
        if (skuList.isEmpty()) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        // The callback runs asynchronously; if it fails, entries from an earlier query stay in the
        // map, and the listener is still told, with success false.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            boolean success = billingResult.getResponseCode() == OK;
            if (success) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
            }
            listener.onSkuDetailsLoaded(skuType, skuDetailsList, success);
        });
    }

    /**
     * Owned purchases for which the listener's onRecheck answers true are consumed or
     * acknowledged, so that they block no new purchase.
     */
    private void recheckPurchases(String skuType) {
        // This is a synchronous query that runs inline during setup; a failed query is skipped
        // without telling the listener.
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        if (result.getResponseCode() != OK) {
            return;
        }
        for (Purchase purchase : result.getPurchasesList()) {
            // Only the listener decides; answering false leaves the purchase owned, and it is
            // offered again on the next setup.
            if (listener.onRecheck(purchase.getSku(), purchase, true)) {
                finishPurchase(purchase, skuType);
            }
        }
    }

    private void finishPurchase(Purchase purchase, String skuType) {
        // Only INAPP purchases are consumed; every other type, including subscriptions, is
        // acknowledged.
        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            // consume gets a null activity and the purchase's own payload, which carries the order
            // number that startPurchase injected.
            consume(null, purchase, purchase.getDeveloperPayload());
        } else {
            acknowledge(purchase);
        }
    }

    /**
     * The order number goes into the purchase as developer payload.
     */
    public void startPurchase(Activity activity, String productId, String orderNo) {
        if (!isReady(BillingManager.ErrorType.PURCHASE)) {
            return;
        }
        // Details exist only after a successful query for this SKU, so a purchase made before
        // setup finishes, or of an unconfigured SKU such as gem_999 in the tests, fails with
        // ITEM_UNAVAILABLE.
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if (skuDetails == null) {
            listener.onFail(BillingManager.ErrorType.PURCHASE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, false);
            return;
        }
        // The order number goes to BillingPayloadInjector before the flow starts; the purchase
        // itself arrives later in onPurchasesUpdated, not here.
        BillingPayloadInjector.doSetPayloadToBillingClient(billingClient, orderNo);
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Only the launch response code is logged; a failed launch is not reported to the listener
        // here.
        log("launchBillingFlow: " + billingClient.launchBillingFlow(activity, params).getResponseCode());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list is also treated as a failure; every non-OK code goes
        // straight to onFail.
        if (billingResult.getResponseCode() != OK || purchases == null) {
            listener.onFail(BillingManager.ErrorType.PURCHASE, billingResult.getResponseCode(), false);
            return;
        }
        for (Purchase purchase : purchases) {
            // The developer payload carries the order number back, and each purchase is finished
            // only if the listener accepts it.
            if (listener.onPurchaseSuccess(purchase.getDeveloperPayload(), purchase, true)) {
                // The purchase callback has no type, so the type is looked up from the configured
                // SKUs.
                finishPurchase(purchase, getSkuType(purchase.getSku()));
            }
        }
    }

    public void consume(Activity activity, Purchase purchase, String payload) {
        if (!isReady(BillingManager.ErrorType.CONSUME)) {
            return;
        }
        log("consume: " + purchase.getSku() + ", payload = " + payload);
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The lambda captures purchase, so the listener receives the same object that was
        // consumed; success is always reported with type INAPP.
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == OK) {
                listener.onConsumeSuccess(purchase, BillingClient.SkuType.INAPP, true);
            } else {
                listener.onFail(BillingManager.ErrorType.CONSUME, billingResult.getResponseCode(), false);
            }
        });
    }

    private void acknowledge(Purchase purchase) {
        if (!isReady(BillingManager.ErrorType.ACKNOWLEDGE)) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        // Subscriptions are acknowledged rather than consumed, so they stay owned.
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == OK) {
                listener.onAcknowledgePurchaseSuccess(purchase, true);
            } else {
                listener.onFail(BillingManager.ErrorType.ACKNOWLEDGE, billingResult.getResponseCode(), false);
            }
        });
    }

    /**
     * Owned in-app purchases in state PURCHASED.
     */
    public List<Purchase> queryUnfinishedPurchases(Activity activity) {
        return queryPurchased(BillingClient.SkuType.INAPP);
    }

    /**
     * Owned subscriptions in state PURCHASED, -1 when the query fails.
     */
    public int querySubscriptionCount(Activity activity) {
        List<Purchase> subscriptions = queryPurchased(BillingClient.SkuType.SUBS);
        // null means the client was not connected or the query failed; after release the tests get
        // -1 here.
        return subscriptions == null ? -1 : subscriptions.size();
    }

    /**
     * When the client is not connected this reports onError(QUERY, false) and returns null.
     */
    private List<Purchase> queryPurchased(String skuType) {
        if (!isReady(BillingManager.ErrorType.QUERY)) {
            return null;
        }
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        if (result.getResponseCode() != OK) {
            return null;
        }
        List<Purchase> purchased = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            // Pending purchases are left out: an owned list of one PURCHASED and one PENDING
            // purchase gives one.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased.add(purchase);
            }
        }
        return purchased;
    }

    /**
     * Ends the connection; the next init builds a new client.
     */
    public void release(Activity activity) {
        if (billingClient != null) {
            // The listener and skuDetailsMap are kept, and an auto-connect retry fired after this
            // sees null and stops.
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
