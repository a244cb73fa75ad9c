/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.internal;

import android.content.Context;

/** What the SDK keeps of the app: its context and the app market it is published in. */
public final class GlobalData {

    private static Context context;
    private static String publishAppMarket;

    private GlobalData() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalData.context = context;
    }

    public static void setPublishAppMarket(String publishAppMarket) {
        GlobalData.publishAppMarket = publishAppMarket;
    }
}
