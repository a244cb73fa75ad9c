/*
 * Integer failure codes for the login, pay, live, watch-live and bind flows. They run
 * consecutively from 1001 to 1015, so each value is distinct.
 */
package com.kwai.opensdk;

/**
 * 错误提示信息
 */
public class ResultCode {

    public static final int LOGIN_FAIL_NO_ACTIVITY = 1001;
    public static final int LOGIN_FAIL_CANCEL_BY_USER = 1002;
    public static final int LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT = 1003;
    public static final int LOGIN_FAIL_REFRESH_TOKEN = 1004;
    public static final int PAY_FAIL_NO_ACTIVITY = 1005;
    public static final int PAY_FAIL_CANCEL_BY_USER = 1006;
    public static final int LIVE_FAIL_NO_GAMETOKEN = 1007;
    public static final int LIVE_FAIL_CANCEL_BY_USER = 1008;
    public static final int LIVE_FAIL_NO_ACTIVITY = 1009;
    public static final int WATCH_LIVE_FAIL_NO_GAMETOKEN = 1010;
    public static final int WATCH_LIVE_FAIL_CANCEL_BY_USER = 1011;
    public static final int WATCH_LIVE_FAIL_NO_ACTIVITY = 1012;
    public static final int BIND_FAIL_NO_NET = 1013;
    public static final int BIND_FAIL_CANCEL_BY_USER = 1014;
    /**
     * The login scope error comes after the bind codes, so the login failures are not one
     * contiguous range.
     */
    public static final int LOGIN_FAIL_SCOPE_ERROR = 1015;
}
