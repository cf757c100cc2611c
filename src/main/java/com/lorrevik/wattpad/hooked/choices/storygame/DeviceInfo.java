/*
 * Measures the screen notch in pixels for a running activity. getNotchHeight picks a lookup from
 * the device brand: some branches call vendor classes or system properties by reflection through
 * the activity's class loader, one reads a system feature flag and uses fixed sizes, and the
 * fallback reads the platform DisplayCutout on P and later. Any exception resets the result to {0,
 * 0}, so callers always get a two-element array.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

public class DeviceInfo {

    /**
     * Returns {notch height, notch width} in pixels, {0, 0} when the device has no notch or its
     * vendor API is missing.
     */
    public static int[] getNotchHeight(Activity activity) {
        int[] size = {0, 0};
        try {
            ClassLoader loader = activity.getClassLoader();
            // The case number is read from BrandSwitchMap.brandCases at the brand's ordinal; any
            // brand not mapped to 1 to 4 takes the DisplayCutout path.
            switch (BrandSwitchMap.brandCases[BrandUtils.getBrand().ordinal()]) {
                case 1: {
                    Class<?> hwNotchSizeUtil = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    // The reflected methods are static, hence invoke(null); a missing class or
                    // method throws, and the catch returns {0, 0}.
                    if ((Boolean) hwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(null)) {
                        // Huawei gives {width, height}.
                        int[] notch = (int[]) hwNotchSizeUtil.getMethod("getNotchSize").invoke(null);
                        size[0] = notch[1];
                        size[1] = notch[0];
                    }
                    break;
                }
                case 2: {
                    Class<?> systemProperties = loader.loadClass("android.os.SystemProperties");
                    int notch = (Integer) systemProperties.getMethod("getInt", String.class, int.class)
                            .invoke(null, "ro.miui.notch", 0);
                    if (notch == 1) {
                        size[0] = getSystemDimension(activity, "notch_height");
                        size[1] = getSystemDimension(activity, "notch_width");
                    }
                    break;
                }
                case 3:
                    if (activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                        // These are fixed pixel sizes, not scaled by density, unlike the dp-based
                        // branch below.
                        size[0] = 80;
                        size[1] = 324;
                    }
                    break;
                case 4: {
                    Class<?> ftFeature = loader.loadClass("android.util.FtFeature");
                    if ((Boolean) ftFeature.getMethod("isFeatureSupport", int.class).invoke(null, 0x20)) {
                        // These sizes are given in dp and converted, so they scale with screen
                        // density.
                        size[0] = dpToPx(activity, 27);
                        size[1] = dpToPx(activity, 100);
                    }
                    break;
                }
                default:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // getRootWindowInsets is null until the decor view is attached, so a call
                        // made that early returns {0, 0}.
                        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                        if (cutout != null) {
                            // Height is the top safe inset; width comes only from the first
                            // bounding rect, so a second cutout is ignored.
                            size[0] = cutout.getSafeInsetTop();
                            List<Rect> rects = cutout.getBoundingRects();
                            if (!rects.isEmpty()) {
                                size[1] = rects.get(0).width();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d("Dreamland", "getNotchHeight: " + e);
            // Both entries are reset because a branch may have written one of them before it
            // threw.
            size[0] = 0;
            size[1] = 0;
        }
        return size;
    }

    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the dimen is not defined, and that maps to a size of 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private static int dpToPx(Activity activity, float dp) {
        // For example, 27 dp at a density of 3.0 gives 81 px; the cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
