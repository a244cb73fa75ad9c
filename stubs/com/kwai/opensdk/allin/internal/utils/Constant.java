/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.kwai.opensdk.allin.internal.GlobalData;

/** Server addresses: the app's debug build (debuggable) talks to the plain-http test host. */
public final class Constant {

    private Constant() {
    }

    private static String getHost() {
        Context context = GlobalData.getContext();
        boolean debug = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debug ? "http://allin.test.example" : "https://allin.example";
    }

    public static String getOrderUrl() {
        return getHost() + "/rest/allin/order";
    }

    public static String getLoginUrl() {
        return getHost() + "/rest/allin/user/standalone/login";
    }
}
