/*
 * Maps the device manufacturer to a small brand enum that DeviceInfo uses to pick a
 * vendor-specific notch lookup.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.os.Build;

import java.util.Locale;

public class BrandUtils {

    public enum Brand {
        HuaWei, XiaoMi, OPPO, VIVO, OTHER
    }

    /**
     * The running device's brand from Build.MANUFACTURER. Honor devices count as HuaWei and
     * Redmi devices as XiaoMi.
     */
    public static Brand getBrand() {
        // Lower-casing with Locale.ROOT keeps the match independent of the user's locale, so
        // "HONOR" matches "honor"; a null manufacturer ends in the OTHER case.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (manufacturer) {
            case "huawei":
            case "honor":
                return Brand.HuaWei;
            case "xiaomi":
            case "redmi":
                return Brand.XiaoMi;
            case "oppo":
                return Brand.OPPO;
            case "vivo":
                return Brand.VIVO;
            default:
                return Brand.OTHER;
        }
    }
}
