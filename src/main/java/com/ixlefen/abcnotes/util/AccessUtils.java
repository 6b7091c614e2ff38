package com.ixlefen.abcnotes.util;

/**
 * Trial/full access and the counts of built-in backgrounds. The "full_access" flag is false until
 * the billing results in MainActivity set it; nothing else may set it.
 */
public class AccessUtils {
    private static final String FULL_ACCESS = "full_access";

    public static boolean isFullAccess() {
        return Common.prefs().getBoolean(FULL_ACCESS, false);
    }

    public static void setFullAccess(boolean fullAccess) {
        Common.prefs().edit().putBoolean(FULL_ACCESS, fullAccess).apply();
    }

    /**
     * Ads show in the trial only.
     */
    public static boolean isAdsActive() {
        return !isFullAccess();
    }

    public static boolean isCheckboxStyleActivated() {
        return true;
    }

    /**
     * drawable/desktop_bg_0 .. desktop_bg_14.
     */
    public static int getDesktopBgCount() {
        return 15;
    }

    /**
     * drawable/sticker_bg_0 .. sticker_bg_7.
     */
    public static int getStickerBgCount() {
        return 8;
    }
}
