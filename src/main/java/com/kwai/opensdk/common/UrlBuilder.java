/*
 * Builds, by string concatenation on the ServerUrls bases, the custom schemes the web view
 * activity watches for and the open-platform URLs it loads.
 */
package com.kwai.opensdk.common;

import android.content.Context;

public class UrlBuilder {

    public static String getLoginResultScheme(Context context) {
        return context.getPackageName() + "://login/result";
    }
    public static String getLoginScheme() {
        return "com.kwai.game.sdk://login";
    }
    public static String getBindScheme() {
        return "com.kwai.game.sdk://bind";
    }
    public static String getGameRedirectUrl(String appId, String gameId, String gameToken, String redirectUri) {
        // Parameters are joined as given with no encoding, so a redirect URI such as the
        // user-center URL ends up raw, its own ?hasChange=1 included.
        return ServerUrls.getOpenUrl() + "/game/redirect?app_id=" + appId + "&game_id=" + gameId + "&game_token=" + gameToken + "&redirect_uri=" + redirectUri;
    }

    public static String getAuthorizeUrl(String appId, String responseType, String state, String scope, Context context) {
        // Always uses the production host whatever the debug flag, and redirects to this app's
        // login result scheme.
        return ServerUrls.getProdOpenUrl()+"/oauth2/authorize?app_id="+appId+"&response_type="+responseType+"&state="+state+"&scope="+scope+"&redirect_uri="+getLoginResultScheme(context);
    }

    public static String getUserCenterUrl(int hasChange) {
        return ServerUrls.getOpenUrl()+"/web/app/user/center?hasChange=" + hasChange;
    }
}
