package com.kwai.opensdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.bind.BindResponse;
import com.kwai.opensdk.certification.CertificationRequester;
import com.kwai.opensdk.common.ServerUrls;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.HttpUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.LoginResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The open platform's account calls: each posts a form to ServerUrls.getOpenUrl() + path with the
 * headers CertificationRequester builds and reads "result" (1 is success) and "error_msg".
 */
public class KwaiAccountApi {

    private static final String TAG = "KwaiAccountApi";

    public static final String PATH_LOGIN = "/game/login";
    public static final String PATH_REFRESH = "/game/token/refresh";
    public static final String PATH_VERIFY = "/game/token/verify";
    public static final String PATH_LOGOUT = "/game/logout";
    public static final String PATH_BIND = "/game/bind";
    public static final String PATH_STAND_ALONE = "/game/standalone/login";
    public static final String PATH_LIVE = "/game/live/auth";
    public static final String PATH_LIVE_REFRESH = "/game/live/refresh";

    /**
     * Answers of the server besides 1 (success).
     */
    public static final int ERROR_PARAM = 2;
    public static final int ERROR_CODE_INVALID = 3;
    public static final int ERROR_TOKEN_INVALID = 4;
    public static final int ERROR_NO_LIVE_PERMISSION = 5;
    /**
     * No answer from the server (unreachable, or an answer that is not the expected JSON).
     */
    public static final int ERROR_NETWORK = -1000;

    private static JSONObject post(Context context, String path, Map<String, String> params) {
        String response = HttpUtils.post(ServerUrls.getOpenUrl() + path, params,
                CertificationRequester.buildRequestHeaders(context));
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            Logger.e(TAG, path + " " + e.toString());
            return null;
        }
    }

    private static Map<String, String> params(String appId, String gameId, String gameToken) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("game_id", gameId);
        params.put("game_token", gameToken);
        return params;
    }

    private static GameToken readToken(JSONObject json, boolean loginByRefreshToken) {
        return new GameToken(json.optString("game_id", null), json.optString("game_token", null),
                json.optString("token_sign", null), json.optBoolean("is_tourist"),
                json.optBoolean("is_stand_alone"), loginByRefreshToken);
    }

    private static LoginResponse readLogin(JSONObject json) {
        LoginResponse response = new LoginResponse();
        if (json == null) {
            response.setErrorCode(ERROR_NETWORK);
            response.setErrorMsg("network error");
            return response;
        }
        response.setErrorCode(json.optInt("result"));
        response.setErrorMsg(json.optString("error_msg", null));
        if (json.optInt("result") == 1) {
            response.setToken(readToken(json, false));
        }
        return response;
    }

    /**
     * Exchanges an auth code for a game token. Never null: a failed response when the server
     * cannot be reached.
     */
    public static LoginResponse login(Context context, String appId, String code, boolean tourist, boolean switchAccount) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("code", code);
        params.put("tourist", String.valueOf(tourist));
        LoginResponse response = readLogin(post(context, PATH_LOGIN, params));
        response.setSwitchAccount(switchAccount);
        return response;
    }

    /**
     * A fresh token for the stored pair, or null when the server refuses it or cannot be reached.
     */
    public static GameToken refreshToken(Context context, String appId, String gameId, String storedToken,
                                         boolean tourist, boolean standAlone) {
        Map<String, String> params = params(appId, gameId, storedToken);
        params.put("tourist", String.valueOf(tourist));
        params.put("stand_alone", String.valueOf(standAlone));
        JSONObject json = post(context, PATH_REFRESH, params);
        if (json == null || json.optInt("result") != 1) {
            return null;
        }
        return readToken(json, true);
    }

    /**
     * The server's answer to the pair as a JSON string ("result" 1 when it still accepts it), or
     * null when the server cannot be reached.
     */
    public static String verifyLocalToken(Context context, String appId, String gameId, String gameToken) {
        JSONObject json = post(context, PATH_VERIFY, params(appId, gameId, gameToken));
        return json != null ? json.toString() : null;
    }

    public static boolean logout(Context context, String appId, String gameId, String gameToken) {
        JSONObject json = post(context, PATH_LOGOUT, params(appId, gameId, gameToken));
        return json != null && json.optInt("result") == 1;
    }

    /**
     * Binds the account the code stands for to the game account of the pair. Never null.
     */
    public static BindResponse bind(Context context, String appId, String code, String gameId, String gameToken) {
        Map<String, String> params = params(appId, gameId, gameToken);
        params.put("code", code);
        JSONObject json = post(context, PATH_BIND, params);
        BindResponse response = new BindResponse();
        if (json == null) {
            response.setErrorCode(ResultCode.BIND_FAIL_NO_NET);
            response.setErrorMsg("network error");
        } else {
            response.setErrorCode(json.optInt("result"));
            response.setErrorMsg(json.optString("error_msg", null));
        }
        return response;
    }

    /**
     * A stand-alone game account for this device; null when the server cannot be reached.
     */
    public static LoginResponse requestStandAloneLogin(Context context, String appId, boolean standAlone) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("stand_alone", String.valueOf(standAlone));
        JSONObject json = post(context, PATH_STAND_ALONE, params);
        return json != null ? readLogin(json) : null;
    }

    private static LiveInfo readLive(JSONObject json) {
        if (json == null) {
            return null;
        }
        LiveInfo info = new LiveInfo();
        info.setResultCode(json.optInt("result"));
        info.setErrorMsg(json.optString("error_msg", null));
        info.setLiveToken(json.optString("live_token", null));
        info.setExpiresIn(json.optLong("expires_in"));
        return info;
    }

    private static LiveInfo live(Context context, String path, String appId, String gameId, String gameToken,
                                 String code, boolean isAnchor) {
        Map<String, String> params = params(appId, gameId, gameToken);
        if (code != null) {
            params.put("code", code);
        }
        params.put("scope", isAnchor ? "live" : "watch_live");
        return readLive(post(context, path, params));
    }

    /**
     * The live grant already held for the pair. Never null: result ERROR_NO_LIVE_PERMISSION when
     * none is held, ERROR_NETWORK when the server cannot be reached.
     */
    public static LiveInfo requestLiveInfo(Context context, String appId, String gameId, String gameToken, boolean isAnchor) {
        LiveInfo info = live(context, PATH_LIVE, appId, gameId, gameToken, null, isAnchor);
        if (info == null) {
            info = new LiveInfo();
            info.setResultCode(ERROR_NETWORK);
        }
        return info;
    }

    /**
     * Grants live for the pair with the user's auth code; null when the server cannot be reached.
     */
    public static LiveInfo requestLiveInfo(Context context, String appId, String gameId, String gameToken, String code,
                                           boolean isAnchor) {
        return live(context, PATH_LIVE, appId, gameId, gameToken, code, isAnchor);
    }

    /**
     * Renews the grant held for the pair; null when the server cannot be reached.
     */
    public static LiveInfo refreshLiveInfo(Context context, String appId, String gameId, String gameToken, boolean isAnchor) {
        return live(context, PATH_LIVE_REFRESH, appId, gameId, gameToken, null, isAnchor);
    }

    /**
     * The server's message when it gave one, else the SDK's text for the code; null for a code
     * with no text.
     */
    public static String getErrorMessage(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        String name;
        switch (code) {
            case ERROR_NETWORK:
                name = "kwai_account_error_network";
                break;
            case ERROR_PARAM:
            case ERROR_CODE_INVALID:
                name = "kwai_account_error_auth";
                break;
            case ERROR_TOKEN_INVALID:
                name = "kwai_account_error_token_invalid";
                break;
            case ERROR_NO_LIVE_PERMISSION:
                name = "kwai_account_error_no_live_permission";
                break;
            default:
                return null;
        }
        Context context = KwaiAPIFactory.getContext();
        return context != null ? ResourceUtil.getString(context, name) : null;
    }
}
