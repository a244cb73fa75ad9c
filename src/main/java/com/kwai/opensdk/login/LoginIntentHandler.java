/*
 * Runs one authorization on a page hosted by RouterActivity. The constructor reads the intent and
 * registers the page with KwaiAPIFactory as the login or bind handler, onShow sends a LoginRequest
 * by the app or H5 route, and an H5 result comes back through onActivityResult, where a background
 * thread exchanges the code through KwaiAccountApi. Answers from either route reach onLoginResult
 * or onBindResult, which hop to the UI thread; the answered flag lets only the first answer, or
 * the cancel sent by close, through.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.LoginScopes;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.bind.BindHandler;
import com.kwai.opensdk.bind.BindLauncher;
import com.kwai.opensdk.bind.BindResponse;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.login.auth.LoginRequest;
import com.kwai.opensdk.login.auth.response.AuthResponse;
import com.kwai.opensdk.page.BasePage;

/**
 * The login page: EXTRA_CODE 0 login, 3001 switch account, 3002 guest; EXTRA_CODE_LOGIN_V2_TYPE
 * the login type's ordinal; EXTRA_BIND the bind mode. Authorizes through the platform app when it
 * is available, else H5, turns the code into a game token (or a bind in bind mode) and answers
 * the listeners through <package>.kwai.KwaiHandlerActivity. Closing it is a cancel.
 */
public class LoginIntentHandler extends BasePage implements LoginHandler, BindHandler {

    /**
     * Intent extra read as a boolean; true switches the page to binding the stored game token
     * instead of logging in.
     */
    public static final String EXTRA_BIND = "EXTRA_BIND";

    private View rootView;
    private int loginCode;
    private KwaiLoginType loginType;
    private boolean bind;
    /**
     * Set once an answer has been sent; it drops any second answer and stops close from adding a
     * cancel.
     */
    private boolean answered;

    public LoginIntentHandler(Activity activity, Intent intent) {
        super(activity, intent);
        // Must run before the handler registration below, which branches on bind.
        readIntent(intent);
        if (bind) {
            KwaiAPIFactory.setBindHandler(this);
        } else {
            KwaiAPIFactory.setLoginHandler(this);
        }
        rootView = LayoutInflater.from(activity)
                .inflate(ResourceUtil.getLayoutId(activity, "kwai_login_page"), null);
        // The close button ends the page, and close sends a cancel when nothing has been answered
        // yet.
        rootView.findViewById(ResourceUtil.getId(activity, "kwai_login_close_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void readIntent(Intent intent) {
        loginCode = intent.getIntExtra("EXTRA_CODE", 0);
        int type = intent.getIntExtra("EXTRA_CODE_LOGIN_V2_TYPE", -1);
        // An absent or out-of-range ordinal leaves loginType null, which onShow treats like any
        // non-H5 type: 3 gives STAND_ALONE, while 7 or -1 gives null.
        loginType = type >= 0 && type < KwaiLoginType.values().length ? KwaiLoginType.values()[type] : null;
        bind = intent.getBooleanExtra(EXTRA_BIND, false);
    }

    @Override
    protected void onShow() {
        IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
        KwaiLoginType type = KwaiLoginType.H5;
        // Only an explicit H5 request forces the web route; any other type, null included, uses
        // the app when it is installed and reports API support, else falls back to H5.
        if (loginType != KwaiLoginType.H5 && kwaiAPI.isKwaiAppInstalled() && kwaiAPI.isKwaiAppSupportAPI()) {
            type = KwaiLoginType.APP;
        }
        String scene = bind ? "kwai.internal.game.bind" : "kwai.login";
        new LoginRequest(LoginScopes.buildScopeWithFollowing(), LoginScopes.defaultState,
                LoginScopes.responseType, type, scene).execute(getActivity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the H5 authorize page reports here; the app route answers through the registered
        // handler instead.
        if (requestCode != KwaiWebViewActivity.REQUEST_CODE_LOGIN) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            // the H5 page was closed
            close();
            return;
        }
        final AuthResponse authResponse = new AuthResponse(data);
        // The token exchange is a network call, so it runs off the UI thread; the results hop back
        // through runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String code = authResponse.getCode();
                if (bind) {
                    BindResponse bindResponse = new BindResponse();
                    GameToken gameToken = KwaiAPIFactory.getGameToken();
                    // A missing code means the authorize page failed, so its error code and
                    // message are passed on unchanged.
                    if (TextUtils.isEmpty(code)) {
                        bindResponse.setErrorCode(authResponse.getErrorCode());
                        bindResponse.setErrorMsg(authResponse.getErrorMsg());
                    } else if (gameToken == null) {
                        // Binding needs a game token from an earlier login; without one the answer
                        // is error -1003 with no message.
                        bindResponse.setErrorCode(-1003);
                    } else {
                        bindResponse = KwaiAccountApi.bind(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(),
                                code, gameToken.getGameId(), gameToken.getGameToken());
                    }
                    onBindResult(bindResponse);
                    return;
                }
                LoginResponse loginResponse;
                if (TextUtils.isEmpty(code)) {
                    loginResponse = new LoginResponse();
                    loginResponse.setErrorCode(authResponse.getErrorCode());
                    loginResponse.setErrorMsg(authResponse.getErrorMsg());
                } else {
                    loginResponse = KwaiAccountApi.login(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), code, false, loginCode == 3001);
                    if (loginResponse.isSuccess()) {
                        // When a stored game token belongs to a different game id, a
                        // GameLogoutRequest is sent before the new token replaces it.
                        if (KwaiAPIFactory.getGameToken() != null
                                && !KwaiAPIFactory.getGameToken().getGameId().equals(loginResponse.getToken().getGameId())) {
                            new GameLogoutRequest().execute(null);
                        }
                        KwaiAPIFactory.onGetGameToken(loginResponse.getToken());
                    }
                }
                onLoginResult(loginResponse);
            }
        });
    }

    @Override
    public void onLoginResult(final LoginResponse loginResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A page that was already closed or destroyed, or that has already answered, drops
                // late results.
                if (!isShowing || answered) {
                    return;
                }
                answerLogin(loginResponse);
                close();
            }
        });
    }

    @Override
    public void onBindResult(final BindResponse bindResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShowing || answered) {
                    return;
                }
                answered = true;
                BindLauncher.sendResult(getActivity(), bindResponse.getErrorCode(), bindResponse.getErrorMsg());
                close();
            }
        });
    }

    /**
     * A login answer goes to the listeners; a successful one is also the page's result.
     */
    private void answerLogin(LoginResponse loginResponse) {
        // Set first, so the close() that follows does not send a cancel on top of this answer.
        answered = true;
        loginResponse.setCommand("kwai.localtoken.login");
        loginResponse.setSwitchAccount(loginCode == 3001);
        Intent answer = new Intent();
        // An explicit intent to the host app's own activity, e.g.
        // com.example.game.kwai.KwaiHandlerActivity for package com.example.game.
        answer.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + ".kwai.KwaiHandlerActivity");
        loginResponse.writeToIntent(answer);
        getActivity().startActivity(answer);
        // A failure or a cancel leaves the page result at its default RESULT_CANCELED.
        if (loginResponse.isSuccess()) {
            setResult(Activity.RESULT_OK, answer);
        }
    }

    /**
     * Ends the page; ending it before an answer is a cancel.
     */
    @Override
    public void close() {
        // Ending before any answer counts as a user cancel, so the listeners still hear back when
        // the user leaves.
        if (!answered) {
            if (bind) {
                answered = true;
                BindLauncher.sendResult(getActivity(), ResultCode.BIND_FAIL_CANCEL_BY_USER, "bind cancel by user");
            } else {
                LoginResponse cancel = new LoginResponse();
                cancel.setErrorCode(ResultCode.LOGIN_FAIL_CANCEL_BY_USER);
                cancel.setErrorMsg("login cancel by user");
                answerLogin(cancel);
            }
        }
        // Runs after the answer, so the host finishes with the result that answerLogin set.
        super.close();
    }
}
