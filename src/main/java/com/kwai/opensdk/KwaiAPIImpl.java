/*
 * Implements the game-facing Kwai SDK entry points. Most state, such as the current game token,
 * login status and listener lists, lives in static `KwaiAPIFactory` calls; this class only keeps
 * the application context. Outgoing login, live and watch-live calls all go through `sendRequest`,
 * which checks Kwai app support before executing the request. Results come back as intents in
 * `handleResponse`, which branches on the `kwai_command` extra, does any server exchange off the
 * main thread, and passes results to the factory's handlers. Login and bind results can also go
 * straight to registered listeners through `dispatchResult`, which posts each callback to the main
 * looper.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.opensdk.bind.BindHandler;
import com.kwai.opensdk.bind.BindLauncher;
import com.kwai.opensdk.bind.BindResponse;
import com.kwai.opensdk.certification.AddictionInfo;
import com.kwai.opensdk.certification.CertificationCallback;
import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.CertificationRequester;
import com.kwai.opensdk.certification.UserCertificationActivity;
import com.kwai.opensdk.certification.antiaddiction.GamingStatusListener;
import com.kwai.opensdk.common.BaseRequest;
import com.kwai.opensdk.common.BaseResponse;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.UrlBuilder;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.util.KwaiAppUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.common.util.ThreadUtil;
import com.kwai.opensdk.live.GameLiveRequest;
import com.kwai.opensdk.live.LiveAuthView;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.GameLoginRequest;
import com.kwai.opensdk.login.GameLogoutRequest;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.login.LoginResponse;
import com.kwai.opensdk.login.auth.response.AuthResponse;
import com.kwai.opensdk.pay.IPayListener;
import com.kwai.opensdk.pay.PayParams;
import com.kwai.opensdk.pay.PayRequest;
import com.kwai.opensdk.pay.activity.GatewayPayActivity;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.page.ActivityRouter;
import com.kwai.opensdk.ui.FloatViewManager;
import com.kwai.opensdk.ui.TokenResultHandler;
import com.kwai.opensdk.watchlive.WatchLiveRequest;

import org.json.JSONObject;

/**
 * Package-private and final, so games reach it only through the factory. The application context
 * is its only instance state; everything else is read through `KwaiAPIFactory` on every call.
 */
final class KwaiAPIImpl implements IKwaiAPI {
    /**
     * Used for the own-package comparison in `checkCaller` and as the context for account network
     * calls made from background runnables. Those runnables outlive the finished result activity,
     * so they cannot use it.
     */
    private Context appContext;

    KwaiAPIImpl(Context applicationContext) {
        this.appContext = applicationContext;
    }

    /**
     * 校验回调来源：非本应用调用时需通过签名校验
     */
    private boolean checkCaller(Activity activity) {
        // A result sent from inside the host app itself is accepted with no signature check.
        if (appContext.getPackageName().equals(activity.getCallingPackage())) {
            return true;
        }

        // Any other caller must be the Kwai app package. `getCallingPackage` is null when the
        // activity was not started for a result, and that case also fails here. Each failure
        // finishes the activity, so a false return from `handleResponse` has already closed it.
        if (!KwaiAppUtils.KWAI_APP_PACKAGE.equals(activity.getCallingPackage())) {
            Logger.e("com.kwai.opensdk.KwaiAPIV2", "Package name is " + activity.getCallingPackage());
            activity.finish();
            return false;
        }

        // Even the Kwai package name is not enough: `validateApp` must also pass before the result
        // is processed.
        if (!KwaiAPIFactory.validateApp()) {
            Logger.e("com.kwai.opensdk.KwaiAPIV2", "Signature wrong.");
            activity.finish();
            return false;
        }

        return true;
    }


    /**
     * Sends a login or bind response to every listener currently registered with the factory. Each
     * listener gets its own `Runnable` on the main looper, so callbacks run on the UI thread
     * whichever thread calls this. Responses of any other type are ignored.
     */
    public void dispatchResult(BaseResponse result) {
        if (result instanceof LoginResponse) {
            // A null list means no listener was ever registered, so the response is dropped.
            if (KwaiAPIFactory.getClientLoginListenerList() == null) {
                return;
            }
            final LoginResponse loginResponse = (LoginResponse) result;
            for (final ILoginListener listener : KwaiAPIFactory.getClientLoginListenerList()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 1 together with a non-null token counts as success. The
                        // switch-account flag chooses between `onSwitchAccount` and `onSuccess`.
                        // Every other case, including code 1 with a null token, falls through to
                        // `onFail` with the response's own code and message.
                        if (loginResponse.isSwitchAccount()) {
                            if (loginResponse.getErrorCode() == 1 && loginResponse.getToken() != null) {
                                listener.onSwitchAccount(loginResponse.getToken());
                                return;
                            }
                        } else {
                            if (loginResponse.getErrorCode() == 1 && loginResponse.getToken() != null) {
                                listener.onSuccess(loginResponse.getToken());
                                return;
                            }
                        }
                        listener.onFail(loginResponse.getErrorCode(), loginResponse.getErrorMsg());
                    }
                });
            }
            return;
        }

        if (result instanceof BindResponse) {
            if (KwaiAPIFactory.getClientBindListenerList() == null) {
                return;
            }

            final BindResponse bindResult = (BindResponse) result;
            for (final IBindListener listener : KwaiAPIFactory.getClientBindListenerList()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // For binding, error code 1 alone decides success; no token is involved.
                        if (bindResult.getErrorCode() == 1) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(bindResult.getErrorCode(), bindResult.getErrorMsg());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void bind(Activity activity) {
        BindLauncher.start(activity, null);
    }

    @Override
    public void bind(Activity activity, KwaiLoginType loginType) {
        BindLauncher.start(activity, loginType);
    }

    @Override
    public boolean canLoginByAntiAddicition(Activity activity) {
        return CertificationManager.isActivityAllowed(activity);
    }

    @Override
    public void changeLiveUser(final Activity activity, final String gameId, final String gameToken) {

        // Runs on the UI thread because it builds and shows a view. The game id and token are
        // handed to `LiveAuthView` through an `Intent`. An existing `ActivityRouter` instance is
        // reused; only when none exists is one created for this activity. A null or finishing
        // activity only logs.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent liveIntent = new Intent();
                try {
                    if (activity != null && !activity.isFinishing()) {
                        liveIntent.putExtra("extra_game_id", gameId);
                        liveIntent.putExtra("extra_game_token", gameToken);
                        LiveAuthView liveAuthView = new LiveAuthView(activity, liveIntent);
                        ActivityRouter activityRouter = ActivityRouter.getInstance();
                        if (activityRouter == null) {
                            activityRouter = ActivityRouter.create(activity);
                        }
                        activityRouter.show(liveAuthView);
                    } else {
                        Logger.e("com.kwai.opensdk.KwaiAPIV2", "Please don't finish activity");
                    }
                } catch (ActivityNotFoundException e) {
                    Logger.e("com.kwai.opensdk.KwaiAPIV2", "Kwai activity not found");
                }
            }
        });
    }

    @Override
    public AddictionInfo getAddictionInfo() {
        return CertificationManager.getAddictionInfo();
    }

    @Override
    public int getKwaiAppSupportAPILevel() {
        return KwaiAPIFactory.getKwaiAppSupportAPILevel();
    }

    @Override
    public String getSdkVersion() {
        return KwaiAPIFactory.getVersion();
    }

    /**
     * Chooses a branch by the `kwai_command` extra. A missing command gives null and lands in the
     * final else branch. Every path finishes the activity: some directly, some through
     * `checkCaller`, some at the shared tail. True means the command was recognised and passed any
     * caller check.
     */
    @Override
    public boolean handleResponse(Intent intent, final Activity activity) {
        // The code-for-token exchange runs on the `AsyncTask` pool, and the activity is finished
        // at the tail before it completes. The runnable therefore touches only `appContext` and
        // factory state, never the activity.
        if ("kwai.login".equals(intent.getStringExtra("kwai_command"))) {
            if (!checkCaller(activity))
                return false;

            final AuthResponse params = new AuthResponse(intent.getExtras());
            Logger.log("testLogin", "" + params.isSuccess());
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LoginResponse loginResponse;
                    if (params.isSuccess()) {
                        // The open-service token is saved before the auth code is exchanged for a
                        // game login.
                        KwaiAPIFactory.saveOpenServiceToken(params);
                        loginResponse = KwaiAccountApi.login(appContext, KwaiAPIFactory.getAppId(), params.getCode(), false, false);
                        if (loginResponse.isSuccess()) {
                            // If a token is already stored and its game id differs from the new
                            // one, the old session is logged out before `onGetGameToken` stores
                            // the replacement. A login for the same game id just overwrites the
                            // stored token.
                            if (KwaiAPIFactory.getGameToken() != null
                                    && !KwaiAPIFactory.getGameToken().getGameId().equals(loginResponse.getToken().getGameId())) {
                                new GameLogoutRequest().execute(null);
                            }
                            KwaiAPIFactory.onGetGameToken(loginResponse.getToken());
                        }
                    } else {
                        // A failed auth is wrapped in a `LoginResponse` so the login handler
                        // always gets the same type, carrying the auth error code and message.
                        loginResponse = new LoginResponse();
                        loginResponse.setErrorCode(params.getErrorCode());
                        loginResponse.setErrorMsg(params.getErrorMsg());
                    }
                    // This branch gives its result to the factory's login handler only; it does
                    // not call `dispatchResult` here.
                    if (KwaiAPIFactory.getLoginHandler() != null) {
                        KwaiAPIFactory.getLoginHandler().onLoginResult(loginResponse);
                    } else {
                        Logger.e("Login", "getLoginHandler == null ");
                    }
                }
            });
        } else if ("kwai.localtoken.login".equals(intent.getStringExtra("kwai_command"))) {
            LoginResponse loginResponse = new LoginResponse(intent.getExtras());
            dispatchResult(loginResponse);
            if (loginResponse.isSuccess()) {
                KwaiAPIFactory.onLoginSuccess();
                Logger.d("Login success", " so report ");
            }
            // For a stored token that is not stand-alone, the local token is also checked with the
            // server in the background. The outcome goes to `TokenResultHandler` on the main
            // thread, with the activity that is finished just below.
            if (KwaiAPIFactory.getGameToken() != null && !KwaiAPIFactory.getGameToken().isStandAlone()) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the token may have been cleared, for example by
                        // `logoff`, between scheduling and running.
                        if (KwaiAPIFactory.getGameToken() != null) {
                            final String result = KwaiAccountApi.verifyLocalToken(KwaiAPIFactory.getContext(),
                                    KwaiAPIFactory.getAppId(),
                                    KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TokenResultHandler.handle(result, activity);
                                }
                            });
                        } else {
                            Logger.e("Login", "localtoken:gameToken== null");
                        }
                    }
                });
            }
            activity.finish();
            return true;
        } else if ("kwai.localtoken.refresh".equals(intent.getStringExtra("kwai_command"))) {
            // A refreshed login also arrives complete. Its token is marked as obtained by refresh
            // token before listeners see it. Unlike the local-token login, no server check
            // follows.
            LoginResponse loginResponse = new LoginResponse(intent.getExtras());
            GameToken gameToken = loginResponse.getToken();
            if (gameToken != null) {
                gameToken.setLoginByRefreshToken(true);
            }
            dispatchResult(loginResponse);
            if (loginResponse.isSuccess()) {
                KwaiAPIFactory.onLoginSuccess();
                Logger.d("Login success", " so report ");
            }
            activity.finish();
            return true;
        } else if ("kwai.internal.game.bind".equals(intent.getStringExtra("kwai_command"))) {
            if (!checkCaller(activity))
                return false;
            final AuthResponse params = new AuthResponse(intent.getExtras());
            if (params.isSuccess()) {
                KwaiAPIFactory.saveOpenServiceToken(params);
            }
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    BindResponse bindResult;
                    if (params.isSuccess()) {
                        // Binding needs the current game session. Without a stored token, the
                        // result is the fixed error code -1003 and no request is sent.
                        if (KwaiAPIFactory.getGameToken() != null) {
                            bindResult = KwaiAccountApi.bind(appContext,
                                    KwaiAPIFactory.getAppId(), params.getCode(),
                                    KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken());
                        } else {
                            bindResult = new BindResponse();
                            bindResult.setErrorCode(-1003);
                        }
                    } else {
                        bindResult = new BindResponse();
                        bindResult.setErrorCode(params.getErrorCode());
                        bindResult.setErrorMsg(params.getErrorMsg());
                    }
                    // The result goes to the bind handler if one is set; otherwise it is dropped,
                    // since `dispatchResult` is not used here.
                    BindHandler bindHandler = KwaiAPIFactory.getBindHandler();
                    if (bindHandler != null) {
                        bindHandler.onBindResult(bindResult);
                    }
                }
            });
        } else if ("kwai.bind.success".equals(intent.getStringExtra("kwai_command"))) {
            BindResponse bindResult = new BindResponse();
            bindResult.readFromBundle(intent.getExtras());
            dispatchResult(bindResult);
        } else if ("kwai.live".equals(intent.getStringExtra("kwai_command"))
                || "kwai.watchlive".equals(intent.getStringExtra("kwai_command"))) {
            if (!checkCaller(activity))
                return false;
            final AuthResponse params = new AuthResponse(intent.getExtras());
            final boolean isLive = "kwai.live".equals(intent.getStringExtra("kwai_command"));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LiveInfo liveInfo = new LiveInfo();
                    if (params.isSuccess()) {
                        try {
                            JSONObject json = new JSONObject(params.getExtra());
                            liveInfo = KwaiAccountApi.requestLiveInfo(appContext,
                                    KwaiAPIFactory.getAppId(),
                                    json.optString("extra_game_id"),
                                    json.optString("extra_game_token"),
                                    params.getCode(),
                                    isLive);
                        } catch (Exception e) {
                            Logger.e("com.kwai.opensdk.KwaiAPIV2", e.getMessage());
                        }
                    } else {
                        liveInfo.setResultCode(params.getErrorCode());
                        liveInfo.setErrorMsg(params.getErrorMsg());
                    }
                    if (KwaiAPIFactory.getLiveHandler() != null) {
                        KwaiAPIFactory.getLiveHandler().handleLiveResult(liveInfo);
                    } else {
                        Logger.e("Login", "getLoginHandler == null ");
                    }
                }
            });

        } else {
            activity.finish();
            return false;
        }
        activity.finish();
        return true;
    }


    @Override
    public boolean hideFloatView(Activity activity) {
        // False only when there is no game token. Otherwise it returns true even when a null or
        // finishing activity means nothing was hidden.
        if (KwaiAPIFactory.getGameToken() == null) {
            return false;
        }
        if (activity != null && !activity.isFinishing()) {
            FloatViewManager.hide(activity);
        }
        return true;
    }

    @Override
    public boolean isKwaiAppInstalled() {
        return KwaiAPIFactory.isKwaiAppInstalled();
    }

    @Override
    public boolean isKwaiAppSupportAPI() {
        // The Kwai app must report an API level above 1. For example, level 1 gives false and
        // level 2 gives true.
        return 1 < getKwaiAppSupportAPILevel();
    }

    @Override
    public boolean isSupportAPI(KwaiLoginType loginType) {
        // Only the APP login type depends on the installed Kwai app, checked through a fresh
        // factory instance. Every other type is reported as supported.
        IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
        if (loginType == KwaiLoginType.APP) {
            if (kwaiAPI.isKwaiAppInstalled() && kwaiAPI.isKwaiAppSupportAPI()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 快手正版授权登录
     */
    @Override
    public void login(Activity activity) {
        sendRequest(activity, new GameLoginRequest());
    }

    @Override
    public void login(Activity activity, KwaiLoginType loginType) {
        GameLoginRequest gameLoginRequest = new GameLoginRequest();
        gameLoginRequest.setLoginType(loginType);
        sendRequest(activity, gameLoginRequest);
    }

    /**
     * 游戏内注销
     */
    @Override
    public void logoff() {
        // The server logout is sent only when a session token exists, but `onLogoff` is called
        // either way. Releasing the float view is posted to the main looper, so `logoff` can be
        // called from any thread.
        if (KwaiAPIFactory.getGameToken() != null) {
            new GameLogoutRequest().execute(null);
        }
        KwaiAPIFactory.onLogoff();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatViewManager.release();
            }
        });

    }

    @Override
    public void onGameOffline() {
        CertificationManager.onGameBackground();
    }

    @Override
    public void onGameShowTip() {
        CertificationManager.onGameForeground();
    }

    @Override
    public void pay(Activity activity, PayParams payParams) {
        PayRequest payRequest = new PayRequest(payParams);
        // The request is told only whether a game token exists; it receives no token values.
        payRequest.start(KwaiAPIFactory.getGameToken() != null, activity);
    }

    @Override
    public void queryAdult() {
        // Checked both before scheduling and inside the background runnable, because the session
        // can end in between.
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (KwaiAPIFactory.getGameToken() == null) {
                    return;
                }
                CertificationRequester.queryUserCertification(
                        KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(),
                        KwaiAPIFactory.getGameToken().getGameId(),
                        KwaiAPIFactory.getGameToken().getGameToken());
            }
        });
    }

    /**
     * 刷新本地token
     */
    @Override
    public void refreshToken(Activity activity) {
        GameLoginRequest gameLoginRequest = new GameLoginRequest();
        gameLoginRequest.setLoginType(KwaiLoginType.REFRESH);
        sendRequest(activity, gameLoginRequest);
    }

    @Override
    public LiveInfo refreshWatchLive(Context context, String gameId, String gameToken, String watchToken) {
        // A null or empty watch token returns null with no request. The token only decides whether
        // the call is made: the refresh uses the app id, game id and game token, and runs on the
        // caller's thread.
        if (TextUtils.isEmpty(watchToken)) {
            return null;
        }
        return KwaiAccountApi.refreshLiveInfo(context, KwaiAPIFactory.getAppId(), gameId, gameToken, false);
    }

    @Override
    public void registerBindListener(IBindListener bindListener) {
        // Null listeners are ignored here and in the other register and unregister methods.
        // Whether duplicates are kept is decided by the factory's lists.
        if (bindListener != null) {
            KwaiAPIFactory.addBindListener(bindListener);
        }
    }

    @Override
    public void registerGamingStatusListener(GamingStatusListener listener) {
        CertificationManager.setGamingStatusListener(listener);
    }

    @Override
    public void registerLiveListener(ILiveListener liveListener) {
        if (liveListener != null) {
            KwaiAPIFactory.addLiveListener(liveListener);
        }
    }

    @Override
    public void registerLoginListener(ILoginListener loginListener) {
        if (loginListener != null) {
            KwaiAPIFactory.addLoginListener(loginListener);
        }
    }

    @Override
    public void registerPayListener(IPayListener payListener) {
        if (payListener != null) {
            KwaiAPIFactory.addPayListener(payListener);
        }
    }

    @Override
    public void registerWatchLiveListener(IWatchLiveListener watchLiveListener) {
        if (watchLiveListener != null) {
            KwaiAPIFactory.addWatchLiveListener(watchLiveListener);
        }
    }

    @Override
    public void requestLive(Activity activity, String gameId, String gameToken) {
        sendRequest(activity, new GameLiveRequest(gameId, gameToken));
    }

    @Override
    public void requestNewAuthorize(Activity activity, KwaiLoginType loginType) {
        GameLoginRequest gameLoginRequest = new GameLoginRequest();
        // Same as `login` with a type, except that the request is flagged as a guest login.
        gameLoginRequest.setGuestLogin(true);
        gameLoginRequest.setLoginType(loginType);
        sendRequest(activity, gameLoginRequest);
    }

    @Override
    public void requestWatchLive(Activity activity, String watchToken, String liveTokenFromGame) {
        sendRequest(activity, new WatchLiveRequest(watchToken, liveTokenFromGame));
    }


    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        // A null request fails with false before any check.
        if (request == null) {
            Logger.e("com.kwai.opensdk.KwaiAPIV2", "Please give me your request");
            return false;
        }
        // Only app-based logins need the Kwai app. It must pass signature validation and report an
        // API level above 1. On either failure the request's own `notifyNotSupported` runs so its
        // caller hears about it, and false is returned.
        if (request.isAppLogin()) {
            if (!KwaiAPIFactory.validateApp()) {
                Logger.e("com.kwai.opensdk.KwaiAPIV2", "Please install latest kwai app");
                request.notifyNotSupported();
                return false;
            }
            if (!isKwaiAppSupportAPI()) {
                Logger.e("com.kwai.opensdk.KwaiAPIV2", "Please install latest kwai app that support kwai api");
                request.notifyNotSupported();
                return false;
            }
        }
        // The calling package is null when no activity is given. The result of `execute` is
        // returned as it is.
        request.setCallingPackage(activity != null ? activity.getPackageName() : null);
        return request.execute(activity);
    }

    @Override
    public void setAdultDebug(boolean isTestMode, int timeUnit) {
        CertificationManager.setAntiAddictionOption(isTestMode, timeUnit);
    }

    @Override
    public void setCanShowAdultHintUI(boolean canShowAdultHintUI) {
        CertificationManager.setAntiAddictionEnabled(canShowAdultHintUI);
    }

    @Override
    public void setFloatViewInitLocation(FloatViewInitLocation initLocation) {
        FloatViewManager.setInitLocation(initLocation);
    }

    @Override
    public void setFloatViewRedIconStatus(boolean hasRedMark) {
        FloatViewManager.setRedIconStatus(hasRedMark);
    }

    @Override
    public boolean showFloatView(Activity activity) {
        // Checks run in order: a token, a logged-in state, and an activity that is not a pay, web
        // view or certification screen. Any failing check returns false.
        if (KwaiAPIFactory.getGameToken() == null) {
            return false;
        }
        if (!KwaiAPIFactory.isLogin()) {
            return false;
        }
        if (activity instanceof GatewayPayActivity) {
            return false;
        }
        if (activity instanceof KwaiWebViewActivity || activity instanceof UserCertificationActivity) {
            return false;
        }
        // A float view that is already showing is not attached a second time.
        if (FloatViewManager.floatView != null && FloatViewManager.floatView.isShowing()) {
            return false;
        }
        // True is returned once the checks pass, even if a null or finishing activity means
        // nothing was shown.
        if (activity != null && !activity.isFinishing()) {
            FloatViewManager.attach(activity).show();
        }
        return true;
    }

    @Override
    public void showUserCenter(Activity activity) {
        // Without a session this returns silently. Otherwise it opens the web view with a title,
        // the user-center request code, and a redirect URL that wraps the user-center URL chosen
        // by `getHasChange`.
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }
        Intent intent = new Intent(activity, KwaiWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean(KwaiWebViewActivity.EXTRA_NEED_SHOW_TITLE, true);
        bundle.putString(KwaiWebViewActivity.EXTRA_TITLE, ResourceUtil.getString(activity, "kwai_opensdk_user_center"));
        bundle.putString(KwaiWebViewActivity.EXTRA_URL, UrlBuilder.getGameRedirectUrl(KwaiAPIFactory.getAppId(),
                KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(),
                UrlBuilder.getUserCenterUrl(KwaiAPIFactory.getHasChange())));
        bundle.putInt(KwaiWebViewActivity.EXTRA_REQUEST_CODE, KwaiWebViewActivity.REQUEST_CODE_USER_CENTER);

        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void startUserCertification(Activity activity, CertificationCallback callback, boolean checkAntiAddiction) {
        // Failures go to the callback with fixed codes: -100 when not logged in, -103 for a
        // tourist login, and -104 when an anti-addiction check is asked for but the config says no
        // automatic check is needed. A null callback just returns.
        if (!KwaiAPIFactory.isLogin()) {
            if (callback != null) {
                callback.onCertificationFailure(
                        -100,
                        ResourceUtil.getString(activity, "kwai_opensdk_certification_faild_not_login")
                );
            }

            return;
        }

        if (KwaiAPIFactory.isTouristLogin()) {
            if (callback != null) {
                callback.onCertificationFailure(
                        -103,
                        ResourceUtil.getString(activity, "kwai_opensdk_certification_faild_not_spport_tourist")
                );
            }
            return;
        }

        if (checkAntiAddiction && !ConfigReporter.needAutoCheck()) {
            if (callback != null) {
                callback.onCertificationFailure(
                        -104,
                        ResourceUtil.getString(activity, "kwai_opensdk_certification_faild_not_need_auto_check")
                );
            }
            return;
        }

        // Only reached after every check above passes; the current game token's id and token are
        // passed to the certification request.
        CertificationRequester.startCertification(activity,
                callback,
                KwaiAPIFactory.getAppId(),
                KwaiAPIFactory.getGameToken().getGameId(),
                KwaiAPIFactory.getGameToken().getGameToken());
    }

    /**
     * 游戏内切换账号
     */
    @Override
    public void switchLogin(Activity activity) {
        GameLoginRequest gameLoginRequest = new GameLoginRequest();
        // Same request as `login`, with the switch-account flag set and the default login type.
        gameLoginRequest.setSwitchAccount(true);
        sendRequest(activity, gameLoginRequest);
    }

    @Override
    public void switchLogin(Activity activity, KwaiLoginType loginType) {
        GameLoginRequest gameLoginRequest = new GameLoginRequest();
        gameLoginRequest.setSwitchAccount(true);
        gameLoginRequest.setLoginType(loginType);
        sendRequest(activity, gameLoginRequest);
    }

    @Override
    public void unRegisterLiveListener(ILiveListener liveListener) {
        if (liveListener != null) {
            KwaiAPIFactory.removeLiveListener(liveListener);
        }
    }

    @Override
    public void unRegisterLoginListener(ILoginListener loginListener) {
        if (loginListener != null) {
            KwaiAPIFactory.removeLoginListener(loginListener);
        }
    }

    @Override
    public void unRegisterPayListener(IPayListener payListener) {
        if (payListener != null) {
            KwaiAPIFactory.removePayListener(payListener);
        }
    }

    @Override
    public void unRegisterWatchLiveListener(IWatchLiveListener watchLiveListener) {
        if (watchLiveListener != null) {
            KwaiAPIFactory.removeWatchLiveListener(watchLiveListener);
        }
    }

    @Override
    public void unReigsterBindListener(IBindListener bindListener) {
        if (bindListener != null) {
            KwaiAPIFactory.removeBindListener(bindListener);
        }
    }
}
