// Stand-in for the Google Play Store's billing service. Its products come from the system property
// billing.products ("sku:type:price:currency", comma-separated; none when unset). It answers
// unpaid: nothing is owned and a purchase ends USER_CANCELED, unless a test calls setPaying(true).
// Then a purchase is recorded with the developer payload that getBuyIntent received, signed with
// a key made for this process, and stays owned until consumed (inapp) or acknowledged (subs).
package com.android.vending.billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore implements IInAppBillingService {

    private static boolean paying;
    private static KeyPair signingKey;
    /** Owned purchases by purchase token. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    /** For tests only: whether the user pays for the purchases that follow. */
    public static void setPaying(boolean pays) {
        paying = pays;
    }

    /** sku -> {sku, type, price, currency} */
    private static Map<String, String[]> products() {
        Map<String, String[]> products = new HashMap<>();
        for (String product : System.getProperty("billing.products", "").split(",")) {
            String[] fields = product.trim().split(":");
            if (fields.length == 4) {
                products.put(fields[0], fields);
            }
        }
        return products;
    }

    private static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static synchronized String sign(String data) throws GeneralSecurityException {
        if (signingKey == null) {
            signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Map<String, String[]> products = products();
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String[] product = products.get(sku);
                if (product != null && product[1].equals(type)) {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", product[2]).put("price_currency_code", product[3]).toString());
                }
            }
        } catch (JSONException e) {
            return response(BillingResponseCode.ERROR);
        }
        Bundle bundle = response(BillingResponseCode.OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        String[] product = products().get(sku);
        if (product == null || !product[1].equals(type)) {
            return response(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        if (!paying) {
            return response(BillingResponseCode.USER_CANCELED);
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("developerPayload", developerPayload);
            Bundle bundle = response(BillingResponseCode.OK);
            bundle.putString("INAPP_PURCHASE_DATA", purchase.toString());
            bundle.putString("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
            owned.put(token, purchase);
            return bundle;
        } catch (JSONException | GeneralSecurityException e) {
            return response(BillingResponseCode.ERROR);
        }
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Map<String, String[]> products = products();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            for (JSONObject purchase : owned.values()) {
                String[] product = products.get(purchase.getString("productId"));
                if (product != null && product[1].equals(type)) {
                    data.add(purchase.toString());
                    signatures.add(sign(purchase.toString()));
                }
            }
        } catch (JSONException | GeneralSecurityException e) {
            return response(BillingResponseCode.ERROR);
        }
        Bundle bundle = response(BillingResponseCode.OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }

    @Override
    public Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(consumePurchase(apiVersion, packageName, purchaseToken));
    }
}
