/*
 * Looks up the connected active network through ConnectivityManager and names its kind. Both
 * methods treat a null context, a missing service or a network that is not connected as offline
 * and return null.
 */
package com.kwai.opensdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The active network when it is connected, else null.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting or is disconnected counts as none.
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info;
    }

    /**
     * "wifi", "mobile" or the lower-case type name of the connected network; null when offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other kinds fall back to the reported type name in lower case, e.g. "ETHERNET" becomes
        // "ethernet"; a null name becomes "null".
        return String.valueOf(info.getTypeName()).toLowerCase();
    }
}
