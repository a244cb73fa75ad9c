/*
 * Static helpers that read device facts: wall-clock milliseconds, the ANDROID_ID, screen size in
 * pixels, model name and OS release. Each call reads fresh from the platform, and nothing is
 * cached.
 */
package com.fenvania.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class Utils {

    public static long getCurrentTimes() {
        return System.currentTimeMillis();
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null when no id is set, so callers get an empty string instead and
        // need no null check.
        return androidId == null ? "" : androidId;
    }

    /**
     * The screen size in pixels, {width, height}.
     */
    public static int[] getWindow(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
