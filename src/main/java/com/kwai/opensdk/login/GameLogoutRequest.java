/*
 * Ends the game session on the server by sending the cached game id and token with the app id on a
 * background thread. No result or failure is reported back to the caller.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.BaseRequest;

public class GameLogoutRequest extends BaseRequest {

    @Override
    public boolean isAppLogin() {
        return false;
    }

    @Override
    public boolean execute(Activity activity) {
        // Needs a cached game token. The values are captured on the calling thread, so the
        // background logout uses the token as it was at this call.
        final String gameId = KwaiAPIFactory.getGameToken().getGameId();
        final String gameToken = KwaiAPIFactory.getGameToken().getGameToken();
        final String appId = KwaiAPIFactory.getAppId();
        final Context context = KwaiAPIFactory.getContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                KwaiAccountApi.logout(context, appId, gameId, gameToken);
            }
        });
        // Returns false regardless of the logout outcome, unlike the login request, which returns
        // true.
        return false;
    }

    @Override
    public void notifyNotSupported() {

    }
}
