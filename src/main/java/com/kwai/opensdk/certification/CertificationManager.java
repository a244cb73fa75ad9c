/*
 * Holds process-wide static state for real-name certification: the app context, channel and SDK
 * version set by init, a cache of results keyed by an identifier string (the requester uses the
 * game id), the registered callbacks and a gaming status listener. init must run before
 * startAntiAddictionSession, which registers the connectivity receiver against the stored context.
 * Most other methods forward to the AntiAddictionManager singleton. CertificationRequester writes
 * the cache and reads channel and version, while UserCertificationActivity walks the callback list
 * to deliver each outcome.
 */
package com.kwai.opensdk.certification;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.kwai.opensdk.certification.antiaddiction.GamingStatusListener;
import com.kwai.opensdk.certification.antiaddiction.NetworkBroadcastReceiver;
import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;
import com.kwai.opensdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description：游戏认证的管理类，包含游戏认证的回调、存储游戏的认证的信息
 */
public class CertificationManager {

    /**
     * Entries exist only for non-empty keys with non-null results, so a get returns null for an
     * empty key and for a key never stored.
     */
    private static Map<String, CertificationResult> certificationInfoMap = new HashMap<>();
    private static Context appContext;
    private static GamingStatusListener gamingStatusListener;

    /**
     * Empty until init runs. Requests send it as a header and pass it to the per-channel AppUtils
     * state calls.
     */
    public static String gameChannel = "";

    public static String sdkVersion = "";

    /**
     * Copy-on-write, so a callback may remove itself while UserCertificationActivity iterates the
     * list; the loop keeps going over its snapshot.
     */
    private static CopyOnWriteArrayList<CertificationCallback> callbacks = new CopyOnWriteArrayList<>();

    public static CertificationResult getCertificationInfo(String identify) {
        if (!TextUtils.isEmpty(identify)) {
            return certificationInfoMap.get(identify);
        }
        return null;
    }

    /**
     * Returns the field itself, so changes made through it affect every later delivery.
     */
    public static List<CertificationCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * Each call registers a new receiver. startAntiAddictionSession guards its call with
     * receiverRegistered, so that path registers one per process.
     */
    public static void registerNetworkReceiver(Context context) {
        NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Call this before startAntiAddictionSession and isRealNameVerified, which read appContext.
     * Channel and version then flow into request headers and AppUtils calls.
     */
    public static void init(Context context, String channel, String version) {
        appContext = context;
        gameChannel = channel;
        sdkVersion = version;
    }

    /**
     * The synchronized check-then-add keeps each instance in the list at most once. Null and
     * duplicates return silently.
     */
    public static synchronized void addCallback(CertificationCallback callback) {
        if (callback == null) {
            return;
        }
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public static void setGamingStatusListener(GamingStatusListener listener) {
        CertificationManager.gamingStatusListener = listener;
    }

    public static void putCertificationInfo(String identify, CertificationResult result) {
        if (!TextUtils.isEmpty(identify) && result != null) {
            certificationInfoMap.put(identify, result);
        }
    }

    /**
     * Once true it stays true, even after removeCertificationInfo releases the manager, so later
     * sessions reuse the first receiver.
     */
    private static boolean receiverRegistered;

    /**
     * Re-initialises the anti-addiction manager on every call, but registers the network receiver
     * only on the first.
     */
    public static void startAntiAddictionSession(String appId, String gameId, String gameToken) {
        AntiAddictionManager.getInstance().init(appId, gameId, gameToken);
        if (!receiverRegistered) {
            registerNetworkReceiver(appContext);
            receiverRegistered = true;
        }
    }

    public static void setAntiAddictionEnabled(boolean enabled) {
        AntiAddictionManager.getInstance().setCheckOnMainThread(enabled);
    }

    public static void setAntiAddictionOption(boolean isTestMode, int timeUnit) {
        AntiAddictionManager.getInstance().setTimeUnit(isTestMode, timeUnit);
    }

    public static boolean isActivityAllowed(Activity context) {
        return AntiAddictionManager.getInstance().checkPlayable(context);
    }

    public static AddictionInfo getAddictionInfo() {
        return AntiAddictionManager.getInstance().getAddictionInfo();
    }

    /**
     * Null is ignored. Removing a callback that is not present changes nothing.
     */
    public static synchronized void removeCallback(CertificationCallback callback) {
        if (callback == null) {
            return;
        }
        callbacks.remove(callback);
    }

    /**
     * The anti-addiction manager is released even when identify is empty and nothing was removed.
     */
    public static void removeCertificationInfo(String identify) {
        if (!TextUtils.isEmpty(identify)) {
            certificationInfoMap.remove(identify);
        }
        AntiAddictionManager.getInstance().release();
    }

    public static Context getContext() {
        return appContext;
    }

    public static GamingStatusListener getGamingStatusListener() {
        return gamingStatusListener;
    }

    /**
     * Reads the saved verified mark through AppUtils, using the user id held by the anti-addiction
     * manager rather than the cached results.
     */
    public static boolean isRealNameVerified() {
        return AppUtils.isVerified(getContext(), AntiAddictionManager.getInstance().getUserId(), gameChannel);
    }

    public static void onGameForeground() {
        AntiAddictionManager.getInstance().resetOffline();
    }

    public static void onGameBackground() {
        AntiAddictionManager.getInstance().forceOffline();
    }

}
