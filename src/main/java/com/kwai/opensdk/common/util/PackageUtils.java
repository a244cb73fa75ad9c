/*
 * Reads the host app's own PackageInfo on each call and returns its version name or code, or ""
 * and 0 when the lookup fails.
 */
package com.kwai.opensdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the app the SDK runs in.
 */
public class PackageUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Both getters turn a null here into their defaults, so neither one throws.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }
}
