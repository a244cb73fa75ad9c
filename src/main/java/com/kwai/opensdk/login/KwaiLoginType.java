package com.kwai.opensdk.login;

/**
 * How a login runs. The ordinal travels in an intent (EXTRA_CODE_LOGIN_V2_TYPE), so the order is
 * fixed.
 */
public enum KwaiLoginType {
    APP,
    H5,
    REFRESH,
    STAND_ALONE
}
