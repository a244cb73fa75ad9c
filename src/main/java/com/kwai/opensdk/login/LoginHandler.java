package com.kwai.opensdk.login;

/**
 * Receives the outcome of a login the platform app answered (KwaiAPIImpl "kwai.login").
 */
public interface LoginHandler {

    void onLoginResult(LoginResponse loginResponse);
}
