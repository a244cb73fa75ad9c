package com.kwai.opensdk.live;

import android.content.Intent;

import com.kwai.opensdk.login.LoginResponse;

/**
 * The page waiting for a live grant. KwaiAPIFactory keeps the one on screen, and the platform
 * app's answer ("kwai.live", "kwai.watchlive") is handed to it.
 */
public interface LiveHandler {

  void handleLiveResult(LiveInfo info);

  void onLoginInfo(LoginResponse loginResponse);

  void readIntent(Intent intent);
}
