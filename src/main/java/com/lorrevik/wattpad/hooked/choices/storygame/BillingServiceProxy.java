/*
 * Forwards every call on the billing service interface to the wrapped target. For the three
 * purchase-intent methods it first writes the stored payload into the argument array, unless
 * BillingPayloadInjector.injectedPayloads holds a non-null entry for that payload.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class BillingServiceProxy implements InvocationHandler {

    final Object target; // 绑定关系的目标对象
    final String payload;

    BillingServiceProxy(String payload, Object target) {
        this.payload = payload;
        this.target = target;
    }

    @Override
    /* 分发代理对象上所有方法调用到 invoke() */
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        Boolean injected = BillingPayloadInjector.injectedPayloads.get(payload);

        if(injected == null) {

            String methodName = method.getName();
            Log.d("UnityPay", "invoke methodName: " + methodName);
            Log.d("UnityPay", "invoke developerPayload: " + payload);

            switch (methodName) {
                case "getBuyIntent":
                case "getBuyIntentExtraParams":
                    // Overwrites whatever the caller passed at index 4 of getBuyIntent and
                    // getBuyIntentExtraParams, and the changed array is what gets forwarded.
                    args[4] = payload;
                    return method.invoke(target, args);
                case "getBuyIntentToReplaceSkus":
                    // getBuyIntentToReplaceSkus takes its payload one position later, at index 5.
                    args[5] = payload;
                    return method.invoke(target, args);
                default:
                    break;
            }

            Log.d("UnityPay", "invoke originObj: " + target);
            Log.d("UnityPay", "invoke args: " + args);
        }

        // Other methods, and every call once the payload has an entry, reach here with their
        // arguments unchanged.
        return method.invoke(target, args);
    }
}
