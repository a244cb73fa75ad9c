/*
 * Builds comma-separated authorization scope strings, each starting with "user_info".
 */
package com.kwai.opensdk;

import com.kwai.opensdk.common.globalconfig.ConfigReporter;

public class LoginScopes {

    private static String userInfoScope = "user_info";
    public static String defaultState = "1234";
    public static String responseType = "code";


    public static String getLiveScope() {
        return userInfoScope + ",live";
    }

    public static String getWatchLiveScope() {
        return userInfoScope + ",watch_live";
    }

    /**
     * The result is "user_info,following" when ConfigReporter reports following enabled, otherwise
     * plain "user_info".
     */
    public static String buildScopeWithFollowing() {
        String scope = userInfoScope;
        if (ConfigReporter.isFollowingEnabled()) {
            scope += ",following";
        }
        return scope;
    }
}
