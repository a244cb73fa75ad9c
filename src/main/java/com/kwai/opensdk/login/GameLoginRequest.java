/*
 * Starts a game login on a background thread and picks one of three outcomes: reuse a cached game
 * token, run a stand-alone or refresh step without the login page, or open the login page through
 * the activity router. A cached token is first refreshed with the server. On success the new
 * values are stored and handed to the host's handler activity, either as a login or as a refresh
 * result. Failures reach every registered login listener on the main thread. The switch-account
 * and guest flags, set before execute, skip all token paths and choose the code passed to the
 * login page.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.BaseRequest;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.NetworkUtils;
import com.kwai.opensdk.common.util.ThreadUtil;
import com.kwai.opensdk.page.ActivityRouter;

import java.util.List;

public class GameLoginRequest extends BaseRequest {

    /**
     * When true, the cached-token and stand-alone paths are skipped and the login page opens with
     * code 3001.
     */
    private boolean switchAccount = false;
    /**
     * May stay null: isAppLogin is then false, no V2 type extra is written, and with no cached
     * token the request goes straight to the login page.
     */
    private KwaiLoginType loginType;
    /**
     * Same skipping as switchAccount but with code 3002; switchAccount is checked first, so it
     * wins when both are set.
     */
    private boolean guestLogin = false;

    public void setLoginType(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    @Override
    public boolean isAppLogin() {
        // A null type counts as not an app login.
        return loginType == KwaiLoginType.APP;
    }

    /**
     * Tells each listener from KwaiAPIFactory's list that the activity is gone; a null or empty
     * list means nothing is posted.
     */
    public void notifyActivityFinished() {
        List<ILoginListener> iLoginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (iLoginListenerList != null && iLoginListenerList.size() > 0) {
            // Posting through a main-looper Handler lets this be called from the background task
            // while listeners still run on the UI thread, in list order.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            for (final ILoginListener iLoginListener : iLoginListenerList) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iLoginListener.onFail(ResultCode.LOGIN_FAIL_NO_ACTIVITY, "activity is finish or is null");
                    }
                });
            }
        }
    }

    /**
     * Also reached through notifyNotSupported, so "not supported" is reported with the same code.
     */
    public void notifyAppNotInstalled() {
        List<ILoginListener> iLoginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (iLoginListenerList != null && iLoginListenerList.size() > 0) {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            for (final ILoginListener iLoginListener : iLoginListenerList) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iLoginListener.onFail(ResultCode.LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT, "kwai app not install or not support");
                    }
                });
            }
        }
    }

    /**
     * Same dispatch as the two public notifiers, but it forwards the server's own code and
     * message.
     */
    private void notifyLoginFail(final int errorCode, final String errorMessage) {
        List<ILoginListener> iLoginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (iLoginListenerList != null && iLoginListenerList.size() > 0) {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            for (final ILoginListener iLoginListener : iLoginListenerList) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iLoginListener.onFail(errorCode, errorMessage);
                    }
                });
            }
        }
    }

    @Override
    public boolean execute(final Activity activity) {
        // All network work runs on the AsyncTask executor, so execute returns before any result is
        // known.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Every answer below goes through the activity, so without one only 1001 is told.
                if (activity == null) {
                    notifyActivityFinished();
                    return;
                }
                // A cached token is tried only when neither the switch-account flag nor the guest
                // flag is set.
                if (!switchAccount && !guestLogin) {
                    GameToken gameToken = KwaiAPIFactory.getGameToken();
                    if (gameToken != null) {
                        // Refreshes using the cached game id, the token string stored under
                        // CHANNEL_NAME, and the cached tourist and stand-alone flags.
                        GameToken response = KwaiAccountApi.refreshToken(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(),
                                gameToken.getGameId(), AppUtils.getStoredGameToken(KwaiAPIFactory.getContext(), KwaiAPIFactory.CHANNEL_NAME), gameToken.isTourist(), gameToken.isStandAlone());
                        // A null response means the refresh failed: nothing returns here, so
                        // control falls through to the login page whatever the login type is,
                        // including REFRESH and STAND_ALONE.
                        if (response != null) {
                            // Only the sign, token and refresh flag are copied onto the cached
                            // object; game id, tourist and stand-alone stay as they were before it
                            // is stored again.
                            gameToken.setTokenSign(response.getTokenSign());
                            gameToken.setGameToken(response.getGameToken());
                            gameToken.setLoginByRefreshToken(response.isLoginByRefreshToken());
                            KwaiAPIFactory.onGetGameToken(gameToken);
                            // REFRESH gets a refresh result; every other type, including null,
                            // gets a local-token login.
                            if (loginType != KwaiLoginType.REFRESH) {
                                loginWithToken(activity, gameToken);
                            } else {
                                Logger.d("login", "call refresh with login token");
                                startRefresh(activity, gameToken);
                            }
                            return;
                        }
                    } else {
                        // With no cached token, STAND_ALONE logs in with the server directly,
                        // REFRESH reports failure, and any other type falls through to the login
                        // page.
                        if (loginType == KwaiLoginType.STAND_ALONE) {
                            LoginResponse loginResponse = KwaiAccountApi.requestStandAloneLogin(KwaiAPIFactory.getContext()
                                    , KwaiAPIFactory.getAppId(), true);
                            // Error code 1 is success, the same test as LoginResponse.isSuccess.
                            if (loginResponse != null && loginResponse.getErrorCode() == 1) {
                                KwaiAPIFactory.onGetGameToken(loginResponse.getToken());
                                loginWithToken(activity, loginResponse.getToken());
                                return;
                            } else if (loginResponse != null) {
                                notifyLoginFail(loginResponse.getErrorCode(), loginResponse.getErrorMsg());
                            } else {
                                // No answer from the server; the network type goes into the
                                // message.
                                notifyLoginFail(KwaiAccountApi.ERROR_NETWORK, "response is null, network type " + NetworkUtils.getNetworkType(activity));
                            }
                            // Both failure branches stop here, so a failed stand-alone login never
                            // opens the login page.
                            return;
                        } else if (loginType == KwaiLoginType.REFRESH) {
                            Logger.d("login", "call refresh without login token");
                            // A null token makes startRefresh send LOGIN_FAIL_REFRESH_TOKEN to the
                            // handler activity.
                            startRefresh(activity, null);
                            return;
                        }
                    }
                }

                // Checked here on the background thread and again on the UI thread, because the
                // activity may finish between the two.
                if (!activity.isFinishing()) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing()) {
                                // In this case no listener is told; the attempt only ends with
                                // this log line.
                                Logger.e("GameLoginRequest", "Please don't finish activity");
                                return;
                            }
                            Intent intent = new Intent();
                            // Example: switchAccount=true with guestLogin=true gives 3001; both
                            // false gives 0.
                            int loginCode = 0;
                            if (switchAccount) {
                                loginCode = 3001;
                            } else if (guestLogin) {
                                loginCode = 3002;
                            }
                            intent.putExtra("EXTRA_CODE", loginCode);
                            if (loginType != null) {
                                // Sends the enum's ordinal, so reordering KwaiLoginType changes
                                // the number the page receives.
                                intent.putExtra("EXTRA_CODE_LOGIN_V2_TYPE", loginType.ordinal());
                            }
                            LoginIntentHandler intentHandler = new LoginIntentHandler(activity, intent);
                            ActivityRouter activityRouter = ActivityRouter.getInstance();
                            // Reuses the router singleton if there is one; otherwise it creates
                            // one bound to this activity.
                            if (activityRouter == null) {
                                activityRouter = ActivityRouter.create(activity);
                            }
                            activityRouter.show(intentHandler);
                        }
                    });
                    return;
                }

                // Reached when the activity is finishing.
                notifyActivityFinished();
            }
        });
        return true;
    }

    /**
     * Wraps the token in a success response with the command "kwai.localtoken.login" and starts
     * the host package's ".kwai.KwaiHandlerActivity", which receives it as intent extras.
     */
    public void loginWithToken(final Activity activity, final GameToken gameToken) {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setErrorCode(1);
        loginResponse.setToken(gameToken);
        loginResponse.setCommand("kwai.localtoken.login");

        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        loginResponse.writeToIntent(intent);

        activity.startActivity(intent);
    }

    /**
     * Targets the same handler activity as loginWithToken with the refresh command. A null token
     * gives LOGIN_FAIL_REFRESH_TOKEN and writes no token fields.
     */
    public void startRefresh(Activity activity, GameToken gameToken) {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setErrorCode(gameToken != null ?
                1 : ResultCode.LOGIN_FAIL_REFRESH_TOKEN);
        loginResponse.setToken(gameToken);
        loginResponse.setCommand("kwai.localtoken.refresh");

        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        loginResponse.writeToIntent(intent);

        activity.startActivity(intent);
    }

    @Override
    public void notifyNotSupported() {
        notifyAppNotInstalled();
    }

    public void setGuestLogin(boolean guestLogin) {
        this.guestLogin = guestLogin;
    }
}
