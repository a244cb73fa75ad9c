/*
 * Holds static switches read across the SDK, a device id, and a reporting path. Each report is
 * logged first and then passed to the listener last set by setGlobalConfigListener, if there is
 * one. The four switches keep their initial values, since this class assigns them nowhere else.
 * The listener and the web view delegate are plain static fields, and each set call replaces them.
 */
package com.kwai.opensdk.common.globalconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.util.Logger;

import java.util.Map;
import java.util.UUID;

/**
 * The SDK's switches and the reports it makes to the log and to the caller's listener.
 */
public class ConfigReporter {

    private static final String TAG = "ConfigReporter";

    private static boolean antiAddictionEnabled = true;
    private static boolean autoCheck = true;
    private static boolean certificationForced = false;
    private static boolean followingEnabled = false;

    private static GlobalConfigListener globalConfigListener;
    private static WebViewDelegate webViewDelegate;

    public static boolean isEnabled() {
        return antiAddictionEnabled;
    }

    public static boolean needAutoCheck() {
        return autoCheck;
    }

    public static boolean isCertificationForced() {
        return certificationForced;
    }

    public static boolean isFollowingEnabled() {
        return followingEnabled;
    }

    public static boolean isDebug() {
        return KwaiAPIFactory.iSDebug();
    }

    /**
     * The device's ANDROID_ID; where it has none, an id made once and kept in storage.
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID can be null or empty, and only then is the stored fallback used.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("kwai_opensdk_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // With no stored id, a random UUID is made and saved, so later calls on this install
        // return the same value. apply writes to disk in the background, but the in-memory prefs
        // already hold the value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static void setGlobalConfigListener(GlobalConfigListener listener) {
        globalConfigListener = listener;
    }

    public static WebViewDelegate getWebViewDelegate() {
        return webViewDelegate;
    }

    public static void setWebViewDelegate(WebViewDelegate delegate) {
        webViewDelegate = delegate;
    }

    public static void reportEvent(String event, Map<String, String> params) {
        Logger.log(TAG, "event " + event + " " + params);
        // Reading the field once into a local means a listener cleared between the check and the
        // call can't cause a null call.
        GlobalConfigListener listener = globalConfigListener;
        if (listener != null) {
            listener.onEvent(event, params);
        }
    }

    /**
     * @param status 0 unknown, 1 adult, 2 not adult
     */
    public static void reportRealNameStatus(int status) {
        Logger.log(TAG, "real name status " + status);
        GlobalConfigListener listener = globalConfigListener;
        if (listener != null) {
            listener.onRealNameStatus(status);
        }
    }
}
