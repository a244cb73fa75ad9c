/*
 * Keeps the SDK's process-wide state in static fields: the app context, game and open-service
 * tokens saved per channel, the login flag, weakly held handlers and listener lists. init must run
 * first. It records the Application context and restores both tokens from AppUtils storage;
 * createKwaiAPI and the other checked calls throw IllegalStateException until then. A login stores
 * its token through onGetGameToken, and onLoginSuccess then sets the flag and starts an
 * anti-addiction session. onLogoff clears the tokens and the stored login info. Registration
 * methods are synchronized and reject null and duplicates, while the list getters return the
 * internal lists themselves.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.opensdk.bind.BindHandler;
import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.common.ActivityTracker;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.TimeProvider;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.util.ILog;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.KwaiAppUtils;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.live.LiveHandler;
import com.kwai.opensdk.login.LoginHandler;
import com.kwai.opensdk.login.net.response.OpenTokenResponse;
import com.kwai.opensdk.pay.IPayListener;
import com.kwai.opensdk.pay.PayListenerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class KwaiAPIFactory {

    /**
     * Key under which AppUtils saves and reads tokens and login info, and the log tag passed to
     * Logger.
     */
    public static final String CHANNEL_NAME = "kwai";
    /**
     * Null until init runs; checkInitialized treats null as "not initialized".
     */
    private static Context appContext;
    /**
     * Restored by init and replaced only through onGetGameToken with a non-empty id and token;
     * nulled by onLogoff.
     */
    private static GameToken gameToken;
    private static String openServiceToken;
    /**
     * Stays true until init overwrites it with its isDebug argument.
     */
    private static boolean debugMode = true;
    private static String appId;
    private static boolean touristAllowed;
    // 登录状态，false未登录，true已登录
    private static boolean loggedIn;
    /**
     * Handlers are held weakly, so the getters return null once a handler is collected or cleared.
     */
    private static WeakReference<LoginHandler> loginHandler;
    private static WeakReference<BindHandler> bindHandler;
    private static WeakReference<LiveHandler> liveHandler;
    /**
     * The getClient*ListenerList getters hand out these same list objects, so callers see every
     * later add and remove.
     */
    private static List<ILoginListener> loginListeners = new ArrayList<>(1);
    private static List<IBindListener> bindListeners = new ArrayList<>(1);
    private static List<ILiveListener> liveListeners = new ArrayList<>(1);
    private static List<IWatchLiveListener> watchLiveListeners = new ArrayList<>(1);
    // 是否有第一次变化 0 没有，1有
    private static int hasChange = 0;

    private KwaiAPIFactory() {
    }

    static BindHandler getBindHandler() {
        return bindHandler != null ? bindHandler.get() : null;
    }

    /**
     * contains() compares with equals, so a listener registered twice is stored once; null is
     * ignored.
     */
    static synchronized void addBindListener(IBindListener listener) {
        if (listener == null)
            return;
        if (bindListeners.contains(listener)) {
            return;
        }
        bindListeners.add(listener);
    }

    static synchronized void addLiveListener(ILiveListener listener) {
        if (listener == null)
            return;
        if (liveListeners.contains(listener)) {
            return;
        }
        liveListeners.add(listener);
    }

    static synchronized void addLoginListener(ILoginListener listener) {
        if (listener == null)
            return;
        if (loginListeners.contains(listener)) {
            return;
        }
        loginListeners.add(listener);
    }

    static synchronized void addWatchLiveListener(IWatchLiveListener listener) {
        if (listener == null) {
            return;
        }
        if (watchLiveListeners.contains(listener)) {
            return;
        }
        watchLiveListeners.add(listener);
    }

    /**
     * A null response changes nothing; otherwise the token is kept in memory and persisted
     * together with its extra data.
     */
    static void saveOpenServiceToken(OpenTokenResponse info) {
        if (info != null) {
            openServiceToken = info.getOpenServiceToken();
            AppUtils.saveOpenServiceToken(appContext, CHANNEL_NAME, info.getOpenServiceToken(), info.getTokenExtra());
        }
    }

    /**
     * Pay listeners live in PayListenerManager, not in a list here; this only forwards the call
     * under the class lock.
     */
    static synchronized void addPayListener(IPayListener payListener) {
        PayListenerManager.addListener(payListener);
    }

    static LoginHandler getLoginHandler() {
        return loginHandler != null ? loginHandler.get() : null;
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    static synchronized void removeBindListener(IBindListener listener) {
        if (listener == null)
            return;
        bindListeners.remove(listener);
    }

    static synchronized void removeLiveListener(ILiveListener listener) {
        if (listener == null)
            return;
        liveListeners.remove(listener);
    }

    static synchronized void removeLoginListener(ILoginListener listener) {
        if (listener == null)
            return;
        loginListeners.remove(listener);
    }

    static synchronized void removeWatchLiveListener(IWatchLiveListener listener) {
        if (listener == null) {
            return;
        }
        watchLiveListeners.remove(listener);
    }

    static synchronized void removePayListener(IPayListener payListener) {
        PayListenerManager.removeListener(payListener);
    }

    static LiveHandler getLiveHandler() {
        return liveHandler != null ? liveHandler.get() : null;
    }

    /**
     * Each call builds a new KwaiAPIImpl over the shared application context.
     */
    public static IKwaiAPI createKwaiAPI() {
        checkInitialized();
        return new KwaiAPIImpl(appContext);
    }

    static boolean isKwaiAppInstalled() {
        checkInitialized();
        return KwaiAppUtils.isKwaiAppInstalled(appContext);
    }

    /**
     * The flag is set even without a game token; the anti-addiction session starts only when one
     * exists, using the appId given to init.
     */
    static void onLoginSuccess() {
        loggedIn = true;
        Logger.log(CHANNEL_NAME, "onLoginSuccessAndReport" + getGameToken());
        if (getGameToken() != null) {
            CertificationManager.startAntiAddictionSession(appId, getGameToken().getGameId(), getGameToken().getGameToken());
        }
    }

    /**
     * Acts only while loggedIn is true. After init restores a token, onLogoff does nothing until
     * onLoginSuccess has run, so the restored token stays.
     */
    static void onLogoff() {
        if (loggedIn) {
            if (gameToken != null) {
                CertificationManager.removeCertificationInfo(gameToken.getGameId());
            }
            loggedIn = false;
            openServiceToken = null;
            gameToken = null;
            AppUtils.clearLoginInfo(appContext, CHANNEL_NAME);
        }
    }

    private static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("Kwai API must be initialized first when launching the app.");
        }
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public static List<IBindListener> getClientBindListenerList() {
        return bindListeners;
    }

    public static List<ILiveListener> getClientLiveListenerList() {
        return liveListeners;
    }

    public static List<ILoginListener> getClientLoginListenerList() {
        return loginListeners;
    }

    public static List<IWatchLiveListener> getClientWatchListenerList() {
        return watchLiveListeners;
    }

    public static Context getContext() {
        return appContext;
    }

    public static GameToken getGameToken() {
        return gameToken;
    }

    public static int getHasChange() {
        return hasChange;
    }

    public static int getKwaiAppSupportAPILevel() {
        checkInitialized();
        return KwaiAppUtils.getSupportApiLevel(appContext);
    }

    public static String getOpenServiceToken() {
        return openServiceToken;
    }

    /**
     * 获取当前SDK版本号
     */
    public static String getVersion() {
        return "1.3.6";
    }

    public static boolean iSDebug() {
        return debugMode;
    }

    /**
     * 初始化接口
     *
     * @param context      当前调用context
     * @param touristAllow 是否允许游客登录
     */
    public static void init(Application context, String appId, boolean touristAllow, boolean isDebug, GlobalConfigListener listener) {
        // Delegates with hasChange false and no custom log.
        init(context, appId, touristAllow, isDebug, false, null, listener);
    }

    public static void init(Application context, String appId, boolean touristAllow, boolean isDebug, boolean hasChange, GlobalConfigListener listener) {
        init(context, appId, touristAllow, isDebug, hasChange, null, listener);
    }

    /**
     * Logger is set first so the remaining steps log through the supplied ILog, and appContext
     * must be assigned before the AppUtils reads that use it.
     */
    public static void init(Application context, String appId, boolean touristAllow, boolean isDebug, boolean hasChange, ILog log, GlobalConfigListener listener) {
        Logger.setLog(log);
        KwaiAPIFactory.debugMode = isDebug;
        touristAllowed = touristAllow;
        appContext = context.getApplicationContext();
        KwaiAPIFactory.appId = appId;
        // Tokens come back from storage, but loggedIn is not set, so isLogin stays false until
        // onLoginSuccess.
        openServiceToken = AppUtils.getOpenServiceToken(appContext, CHANNEL_NAME);
        gameToken = AppUtils.getGameToken(appContext, CHANNEL_NAME);
        KwaiAPIFactory.hasChange = hasChange ? 1 : 0;

        // Lifecycle callbacks are registered on the Application passed in, not on the derived
        // context.
        context.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        TimeProvider.getInstance().init(context);

        // 初始化防沉迷SDK
        CertificationManager.init(context, CHANNEL_NAME, getVersion());
        ConfigReporter.setGlobalConfigListener(listener);
    }

    /**
     * 是否处于已登陆状态
     *
     * @return true表示已登录，false表示未登录。
     */
    public static boolean isLogin() {
        return loggedIn;
    }

    /**
     * 查询游戏是否允许游客登录
     * <p>
     * 此为游戏参数，用于设置游戏是否允许游客登录。
     *
     * @return true表示允许游客登录，false表示不允许游客登录。
     */
    public static boolean isTouristAllow() {
        return touristAllowed;
    }


    /**
     * 查询当前是否是游客登录
     *
     * @return 如果没有登录返回false，单机返回true，游客登录返回true，用户登录返回false。
     */
    public static boolean isTouristLogin() {
        // False with no token. A standalone token counts as tourist, as does a tourist token.
        return gameToken != null && (gameToken.isTourist() || gameToken.isStandAlone());
    }

    /**
     * Incomplete tokens are dropped silently. For example, a token with an empty gameId leaves the
     * previous token in memory and in storage.
     */
    public static void onGetGameToken(GameToken gameToken) {
        if (gameToken != null && !TextUtils.isEmpty(gameToken.getGameToken()) && !TextUtils.isEmpty(gameToken.getGameId())) {
            KwaiAPIFactory.gameToken = gameToken;
            AppUtils.saveGameToken(appContext, gameToken, CHANNEL_NAME);
        }
    }

    /**
     * A null argument clears the current weak reference instead of replacing it, so getBindHandler
     * then returns null.
     */
    public static void setBindHandler(BindHandler handler) {
        if (handler == null) {
            if (bindHandler != null) {
                bindHandler.clear();
            }
        } else {
            bindHandler = new WeakReference<>(handler);
        }
    }

    public static void setLiveHandler(LiveHandler liveHandler) {

        if (liveHandler == null) {
            if (KwaiAPIFactory.liveHandler != null) {
                KwaiAPIFactory.liveHandler.clear();
            }
        } else {
            KwaiAPIFactory.liveHandler = new WeakReference<>(liveHandler);
        }
    }

    /**
     * Same null handling as setBindHandler: null clears the existing reference, anything else
     * replaces it.
     */
    public static void setLoginHandler(LoginHandler loginHandler) {
        if (loginHandler == null) {
            if (KwaiAPIFactory.loginHandler != null) {
                KwaiAPIFactory.loginHandler.clear();
            }
        } else {
            KwaiAPIFactory.loginHandler = new WeakReference<>(loginHandler);
        }
    }

    /**
     * 检查快手签名是否正确
     *
     * @return true表示签名正确，false表示签名错误。
     */
    public static boolean validateApp() {
        // Requires init, because the check runs against the stored application context.
        checkInitialized();
        return KwaiAppUtils.validateApp(appContext);
    }

}
