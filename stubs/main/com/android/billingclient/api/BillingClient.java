// Stand-in for Google Play Billing Library 2's BillingClient. It keeps its connection to the store
// (PlayStore) in mService and starts each purchase with getBuyIntent and a null developer payload,
// as the library does. Callbacks come on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final int API_VERSION = 9;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(Bundle response) {
        return new BillingResult(response.getInt("RESPONSE_CODE"));
    }

    public boolean isReady() {
        return mService != null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            mService = new PlayStore();
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        mService = null;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(params.getSkusList()));
        Bundle response = mService.getSkuDetails(API_VERSION, context.getPackageName(), params.getSkuType(), skus);
        List<SkuDetails> details = new ArrayList<>();
        if (response.containsKey("DETAILS_LIST")) {
            for (String json : response.getStringArrayList("DETAILS_LIST")) {
                details.add(new SkuDetails(json));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(response), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        Bundle response = mService.getBuyIntent(API_VERSION, context.getPackageName(), skuDetails.getSku(),
                skuDetails.getType(), null);
        List<Purchase> purchases = null;
        if (response.containsKey("INAPP_PURCHASE_DATA")) {
            purchases = new ArrayList<>();
            purchases.add(new Purchase(response.getString("INAPP_PURCHASE_DATA"),
                    response.getString("INAPP_DATA_SIGNATURE")));
        }
        List<Purchase> updated = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(result(response), updated));
        return result(response);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Bundle response = mService.getPurchases(API_VERSION, context.getPackageName(), skuType, null);
        List<Purchase> purchases = new ArrayList<>();
        if (response.containsKey("INAPP_PURCHASE_DATA_LIST")) {
            List<String> data = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                purchases.add(new Purchase(data.get(i), signatures.get(i)));
            }
        }
        return new Purchase.PurchasesResult(result(response), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int responseCode = mService.consumePurchase(API_VERSION, context.getPackageName(), params.getPurchaseToken());
        mainHandler.post(() -> responseListener.onConsumeResponse(new BillingResult(responseCode),
                params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        Bundle response = mService.acknowledgePurchase(API_VERSION, context.getPackageName(),
                params.getPurchaseToken(), new Bundle());
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(response)));
    }
}
