package com.kwai.opensdk.login.auth.response;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.opensdk.common.BaseResponse;
import com.kwai.opensdk.login.net.response.OpenTokenResponse;

/**
 * The answer to an authorization: the auth code (getCode), the state sent with the request
 * (getExtra), and the open service token. Built from the platform app's answer bundle or from the
 * H5 login page's result intent.
 */
public class AuthResponse extends BaseResponse implements OpenTokenResponse {

    /**
     * Keys of the platform app's answer bundle (besides BaseResponse's).
     */
    public static final String KEY_CODE = "kwai_response_code";
    public static final String KEY_STATE = "kwai_response_state";
    public static final String KEY_OPEN_SERVICE_TOKEN = "kwai_response_open_service_token";
    public static final String KEY_TOKEN_EXTRA = "kwai_response_token_extra";

    private String code;
    private String state;
    private String openServiceToken;
    private String tokenExtra;

    public AuthResponse(Bundle bundle) {
        readFromBundle(bundle);
        if (bundle != null) {
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
            openServiceToken = bundle.getString(KEY_OPEN_SERVICE_TOKEN);
            tokenExtra = bundle.getString(KEY_TOKEN_EXTRA);
        }
    }

    /**
     * The H5 login page answers with extra "result" = "<package>://login/result?code=..&state=.."
     * on success, or the same address with "error" (and "error_msg") instead of a code.
     */
    public AuthResponse(Intent intent) {
        String result = intent != null ? intent.getStringExtra("result") : null;
        Uri uri = TextUtils.isEmpty(result) ? null : Uri.parse(result);
        code = uri != null ? uri.getQueryParameter("code") : null;
        state = uri != null ? uri.getQueryParameter("state") : null;
        if (!TextUtils.isEmpty(code)) {
            setErrorCode(1);
        } else {
            setErrorCode(-1);
            String msg = uri != null ? uri.getQueryParameter("error_msg") : null;
            if (TextUtils.isEmpty(msg) && uri != null) {
                msg = uri.getQueryParameter("error");
            }
            setErrorMsg(TextUtils.isEmpty(msg) ? "login failed" : msg);
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * The state sent with the request, returned as is.
     */
    public String getExtra() {
        return state;
    }

    @Override
    public String getOpenServiceToken() {
        return openServiceToken;
    }

    @Override
    public String getTokenExtra() {
        return tokenExtra;
    }
}
