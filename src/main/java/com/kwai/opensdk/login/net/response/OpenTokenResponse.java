package com.kwai.opensdk.login.net.response;

/**
 * An answer carrying the open platform's service token.
 */
public interface OpenTokenResponse {

    String getOpenServiceToken();

    String getTokenExtra();
}
