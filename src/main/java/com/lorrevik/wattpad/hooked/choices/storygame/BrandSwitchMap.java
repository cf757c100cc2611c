/*
 * Builds a lookup array indexed by brand ordinal, holding 1 to 4 for the four listed brands and 0
 * for every other constant, so a switch can branch on the stored number.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

// Switch table for BrandUtils.Brand: maps each brand's ordinal to its case number
class BrandSwitchMap {
    static final int[] brandCases = new int[BrandUtils.Brand.values().length];

    static {
        // Each entry sits in its own try, so a missing enum constant skips only that entry and
        // leaves its slot at 0.
        try {
            brandCases[BrandUtils.Brand.HuaWei.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            brandCases[BrandUtils.Brand.XiaoMi.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            brandCases[BrandUtils.Brand.OPPO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            brandCases[BrandUtils.Brand.VIVO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
