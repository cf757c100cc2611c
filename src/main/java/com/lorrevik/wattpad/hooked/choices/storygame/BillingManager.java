/*
 * Error categories that GoogleBillingUtil reports through its listener's onFail and onError.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

public class BillingManager {

    public enum ErrorType {
        SETUP, QUERY, PURCHASE, CONSUME, ACKNOWLEDGE
    }
}
