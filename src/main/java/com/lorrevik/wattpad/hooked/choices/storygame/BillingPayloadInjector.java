/*
 * Replaces a billing client's internal service object with a dynamic proxy, so that
 * purchase-intent calls made through the client carry the given payload. BillingServiceProxy
 * forwards every call to the replaced service.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class BillingPayloadInjector {

    /**
     * Keyed by payload. BillingServiceProxy skips its rewriting for any payload mapped here to a
     * non-null value.
     */
    static HashMap<String,Boolean> injectedPayloads = new HashMap<>();

    public static void doSetPayloadToBillingClient(Object billingClient, String payload) {
        try {
            // The client's own class must declare a field named mService. Otherwise, or for a null
            // client, the exception is printed and the client keeps its original service.
            Field serviceField = billingClient.getClass().getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object originService = serviceField.get(billingClient);
            IInAppBillingService newService = (IInAppBillingService) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(), new Class[]{IInAppBillingService.class}, new BillingServiceProxy(payload, originService));
            Log.d("UnityPay", "doSetPayloadToBillingClient newService: " + newService);
            serviceField.set(billingClient, newService);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
