package com.kwai.opensdk.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.util.Logger;

import org.json.JSONObject;

import java.util.List;

/**
 * Reads the server's answer on the cached token a local login used (verifyLocalToken). A token the
 * server no longer accepts logs the user off and tells the login listeners 1004; no answer (no
 * network) leaves the login as it is.
 */
public class TokenResultHandler {

    public static void handle(String result, Activity activity) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String message;
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("result") == 1) {
                return;
            }
            message = json.optString("error_msg");
        } catch (Exception e) {
            Logger.e("TokenResultHandler", "bad verify answer " + result);
            return;
        }
        KwaiAPIFactory.createKwaiAPI().logoff();
        List<ILoginListener> listeners = KwaiAPIFactory.getClientLoginListenerList();
        for (ILoginListener listener : listeners) {
            listener.onFail(ResultCode.LOGIN_FAIL_REFRESH_TOKEN, message);
        }
    }
}
