package com.ixlefen.abcnotes.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.abcnotes.App;

/**
 * Trial/full access and the counts of built-in backgrounds. The "full_access" flag is false until
 * the billing results in MainActivity set it; nothing else may set it.
 */
public class AccessUtils {
    private static final String PREFS = "abcnotes";
    private static final String FULL_ACCESS = "full_access";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFullAccess() {
        return prefs().getBoolean(FULL_ACCESS, false);
    }

    public static void setFullAccess(boolean fullAccess) {
        prefs().edit().putBoolean(FULL_ACCESS, fullAccess).apply();
    }

    /**
     * Ads show in the trial only.
     */
    public static boolean isAddsActive() {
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
