package com.kwai.opensdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Questions about the platform app (com.smile.gifmaker) on this device.
 */
public class KwaiAppUtils {

    public static final String KWAI_APP_PACKAGE = "com.smile.gifmaker";
    /**
     * Meta-data key under which the platform app declares the SDK API level it answers.
     */
    public static final String META_API_LEVEL = "kwai_opensdk_api_level";

    public static boolean isKwaiAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KWAI_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The API level the installed platform app declares; 0 when it is absent or declares none.
     */
    public static int getSupportApiLevel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(KWAI_APP_PACKAGE, PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getInt(META_API_LEVEL, 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Installed and signed as the SDK expects. No signing certificate of the platform app is
     * known to this build, so no installed app can be confirmed and the answer is false.
     */
    public static boolean validateApp(Context context) {
        return false;
    }
}
