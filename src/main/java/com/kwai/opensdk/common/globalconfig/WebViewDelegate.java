package com.kwai.opensdk.common.globalconfig;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * The caller's hooks into KwaiWebViewActivity, set through ConfigReporter.setWebViewDelegate.
 */
public interface WebViewDelegate {

    void syncCookie(String url);

    void onBackPressed(WebView webView, Activity activity);

    void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onDestory(String url);

    void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data);

    void onPageLoaded(WebView webView, WebViewTitleBarListener listener);

    /**
     * @return true when the delegate handles the navigation to url itself.
     */
    boolean jsParser(WebView webView, WebViewTitleBarListener listener, Activity activity, String pageUrl, String url);
}
