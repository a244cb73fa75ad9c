/*
 * Builds one authorization request and starts it on the activity's UI thread. The app route packs
 * the CommandRequest fields plus scope, state and response type into the platform app's launch
 * intent. The H5 route builds the authorize URL from the app id and opens the web page for a
 * result.
 */
package com.kwai.opensdk.login.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.CommandRequest;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.UrlBuilder;
import com.kwai.opensdk.common.util.KwaiAppUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.login.KwaiLoginType;

/**
 * Asks the user to authorize the game. APP sends the command bundle (command = scene) to the
 * platform app, which answers <package>.kwai.KwaiHandlerActivity; H5 opens the authorize page in
 * KwaiWebViewActivity for result REQUEST_CODE_LOGIN. Can be called from any thread.
 */
public class LoginRequest extends CommandRequest {

    private String scope;
    private String state;
    private String responseType;
    private KwaiLoginType loginType;
    private String scene;

    public LoginRequest(String scope, String state, String responseType, KwaiLoginType loginType, String scene) {
        this.scope = scope;
        this.state = state;
        this.responseType = responseType;
        this.loginType = loginType;
        this.scene = scene;
    }

    @Override
    public String getCommand() {
        // The scene doubles as the command, e.g. "kwai.login" or "kwai.internal.game.bind" from
        // the login page.
        return scene;
    }

    /**
     * False when the platform app cannot be launched.
     */
    public boolean execute(final Activity activity) {
        if (loginType == KwaiLoginType.APP) {
            // Null when the platform app is not installed or has no launch entry; nothing is
            // started then.
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(KwaiAppUtils.KWAI_APP_PACKAGE);
            if (intent == null) {
                Logger.e("LoginRequest", "kwai app can't be launched");
                return false;
            }
            setCallingPackage(activity.getPackageName());
            Bundle bundle = new Bundle();
            fillBundle(bundle);
            bundle.putString("kwai_request_scope", scope);
            bundle.putString("kwai_request_state", state);
            bundle.putString("kwai_request_response_type", responseType);
            intent.putExtras(bundle);
            // Posted to the UI thread so execute can be called from a worker thread; the method
            // returns true before the start actually happens.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } else {
            // Any type other than APP takes the web route, whether H5, REFRESH, STAND_ALONE or
            // null.
            final Intent intent = new Intent(activity, KwaiWebViewActivity.class);
            intent.putExtra(KwaiWebViewActivity.EXTRA_URL,
                    UrlBuilder.getAuthorizeUrl(KwaiAPIFactory.getAppId(), responseType, state, scope, activity));
            // The request code also travels as an extra, and the result reaches the hosting
            // activity's onActivityResult under REQUEST_CODE_LOGIN.
            intent.putExtra(KwaiWebViewActivity.EXTRA_REQUEST_CODE, KwaiWebViewActivity.REQUEST_CODE_LOGIN);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(intent, KwaiWebViewActivity.REQUEST_CODE_LOGIN);
                }
            });
        }
        return true;
    }
}
