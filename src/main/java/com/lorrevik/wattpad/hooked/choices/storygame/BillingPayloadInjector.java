package com.lorrevik.wattpad.hooked.choices.storygame;

import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Reaches into the billing client's private mService field, so it depends on that field name.
 */
public class BillingPayloadInjector {

    static HashMap<String,Boolean> injectedPayloads = new HashMap<>();

    public static void doSetPayloadToBillingClient(Object billingClient, String pPayload) {
        try {
            Field field_mService = billingClient.getClass().getDeclaredField("mService");
            field_mService.setAccessible(true);
            Object originService = field_mService.get(billingClient);
            Class IInAppBillingServiceClass = IInAppBillingService.class;
            // The proxy forwards every call to the service object read just above.
            IInAppBillingService newService = (IInAppBillingService) Proxy.newProxyInstance(IInAppBillingServiceClass.getClassLoader(), new Class[]{IInAppBillingServiceClass}, new BillingServiceProxy(pPayload, originService));
            Log.d("UnityPay", "doSetPayloadToBillingClient newService: " + newService);
            field_mService.set(billingClient, newService);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
