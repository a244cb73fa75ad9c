/*
 * Hosts the H5 real-name page in a WebView and turns its outcome into calls on the callbacks held
 * by CertificationManager. startActivity passes the app id, game id and token as extras. Setup
 * wipes cookies, sets those three values as cookies for the page URL and loads the page when a
 * network is present. The page reports by navigating to a jsbridge realName URL: status 1 fires
 * success on each registered callback, closes the page and re-queries the server, while other
 * statuses show an error dialog. Leaving counts as cancellation (-101) unless certification is
 * forced. onDestroy reports whether certification finished.
 */
package com.kwai.opensdk.certification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kwai.opensdk.common.ServerUrls;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.util.NetworkUtils;
import com.kwai.opensdk.common.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description：实名认证页面，使用H5作为支撑
 */
public class UserCertificationActivity extends Activity {
    private static final String TAG = "UCA";

    private ProgressBar progressBar;
    private WebView webView;
    private TextView tipTv;
    private ImageView closeBtn;

    /**
     * Read once per instance. An empty value ends onCreate before any view or extra is touched.
     */
    private String url = ServerUrls.getRealNameUrl();
    private String appId;
    private String gameToken;
    private String gameId;

    private static final String EXTRA_GAME_APP_ID = "extra_appid";
    private static final String EXTRA_GAME_TOKEN = "extra_game_token";
    private static final String EXTRA_GAME_ID = "extra_game_id";

    /**
     * Set only by a status-1 bridge call. onDestroy reports type "1" when it is set and "2"
     * otherwise.
     */
    private boolean hasCertification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_kwai_user_certification_h5"));
        // No callback is invoked on this early exit.
        if (TextUtils.isEmpty(url)) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        processIntent(getIntent());
        initView();
    }

    /**
     * Runs the whole setup again with the new extras: fields, listeners and cookies are set again
     * and the page reloads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        initView();
    }


    /**
     * A missing extra becomes null, and syncCookie then writes, for example, "game_id=null".
     */
    private void processIntent(Intent intent) {
        gameId = intent.getStringExtra(EXTRA_GAME_ID);
        appId = intent.getStringExtra(EXTRA_GAME_APP_ID);
        gameToken = intent.getStringExtra(EXTRA_GAME_TOKEN);
    }

    /**
     * Every finish, including those from listeners and onCloseWindow, skips the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * webView must be found first, because removeAllCookie and initWebView both use it.
     */
    private void initView() {
        webView = (WebView) ResourceUtil.findViewByName(this, "webview");
        progressBar = (ProgressBar) ResourceUtil.findViewByName(this, "progressBar");
        closeBtn = (ImageView) ResourceUtil.findViewByName(this, "close_btn");
        tipTv = (TextView) ResourceUtil.findViewByName(this, "tv_tip");
        View rootView = ResourceUtil.findViewByName(this, "root_view");
        progressBar.setVisibility(View.VISIBLE);
        removeAllCookie();
        initWebView();
        // With no network the page is not loaded and the tip is shown. Tapping the tip retries
        // once a network type is available.
        if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(this))) {
            webView.loadUrl(url);
            tipTv.setVisibility(View.GONE);
        } else {
            tipTv.setVisibility(View.VISIBLE);
        }
        // Forced mode removes the tap-outside exit and hides the close button, and onBackPressed
        // also refuses to leave.
        if (!ConfigReporter.isCertificationForced()) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    cancelUserCertification();
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    cancelUserCertification();
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(UserCertificationActivity.this))) {
                    webView.loadUrl(url);
                    tipTv.setVisibility(View.GONE);
                }
            }
        });

        syncCookie();
    }

    /**
     * Every callback in the list gets -101, including any that startCertification did not add.
     */
    private void cancelUserCertification() {
        List<CertificationCallback> callbacks = CertificationManager.getCallbacks();
        if (callbacks != null) {
            for (CertificationCallback certificationCallback : callbacks) {
                // -101：用户取消认证
                certificationCallback.onCertificationFailure(-101, " cancel by user");
            }
        }
    }

    /**
     * Runs on the UI thread from the bridge handler. Each registered callback hears success before
     * the background re-query finishes.
     */
    private void userCertificationSuccess() {
        List<CertificationCallback> callbacks = CertificationManager.getCallbacks();
        if (callbacks != null) {
            for (CertificationCallback certificationCallback : callbacks) {
                certificationCallback.onCertificationSuccess();
            }
        }
    }

    /***
     *
     * 初始化webview
     */
    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The page needs JavaScript and may open windows. The cache is disabled and cleared, so
        // each visit fetches fresh content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        // Remote debugging follows the debug config. The call exists only from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(ConfigReporter.isDebug());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge URLs are consumed here and never loaded. For example, status=1 means
                // success, while any other value, or none at all, is a failure described by the
                // err JSON.
                if (url.startsWith("jsbridge://realName")) {
                    Uri uri = Uri.parse(url);
                    final String status = uri.getQueryParameter("status");
                    final String err = uri.getQueryParameter("err");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("1".equals(status)) {
                                Toast.makeText(UserCertificationActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
                                // The query's return value is dropped. Its side effects refresh
                                // the saved record and the cache, and it uses the stored app
                                // context because this activity is finishing.
                                userCertificationSuccess();
                                hasCertification = true;
                                finish();
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CertificationRequester.queryUserCertification(CertificationManager.getContext(), appId, gameId, gameToken);
                                    }
                                });
                            } else {
                                // If err is missing or not JSON, errCode stays -1 and the generic
                                // bind-failure text is shown. Any other result code shows the
                                // page's own error_msg.
                                int errCode = -1;
                                String errMsg = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(err);
                                    errCode = jsonObject.optInt("result", -1);
                                    errMsg = jsonObject.optString("error_msg");
                                } catch (Exception e) {
                                    Log.e(TAG, " json parse error");
                                }

                                // The activity stays open behind the dialog, so the user can try
                                // again on the page.
                                new CertificationTipDialog(UserCertificationActivity.this)
                                        .setTipText(getErrorMsgByCode(errCode, errMsg)).show();
                            }
                        }
                    });
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A window close from the page finishes the activity without calling any callback.
                finish();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) {
                    return;
                }
                // The bar hides at 100. Below that it shows the current value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    /**
     * Only -1 is replaced. For example, code 5 with message "x" returns "x", which may also be
     * empty.
     */
    private String getErrorMsgByCode(int code, String oldMsg) {
        if (code == -1) {
            return ResourceUtil.getString(this, "kwai_certification_bind_fail");
        }
        return oldMsg;
    }

    /**
     * 销毁webview
     */
    @Override
    protected void onDestroy() {
        // The event is sent on every destroy, including after the early exit for an empty URL.
        super.onDestroy();
        HashMap<String, String> map = new HashMap<>();
        map.put("type", hasCertification ? "1" : "2");
        ConfigReporter.reportEvent("allin_sdk_realname", map);

        // webView is null when onCreate exited early. Teardown detaches, clears and destroys it,
        // and an IllegalArgumentException is logged with the reference cleared anyway.
        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.destroy();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. Only at its start does it leave, and only when not
        // forced, with -101 sent after finishing begins.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!ConfigReporter.isCertificationForced()) {
                super.onBackPressed();
                overridePendingTransition(0, 0);
                cancelUserCertification();
            }
        }
    }

    /**
     * Clears every cookie in the app's WebView store, not only those for the page URL.
     */
    private void removeAllCookie() {
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 同步cookie
     */
    private void syncCookie() {
        // Clears the store again, then sets game_id, game_token and app_id as separate cookies for
        // url and flushes them. Errors are only logged.
        try {
            Log.d("syncCookie", url);
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "game_id=" + gameId);
            cookieManager.setCookie(url, "game_token=" + gameToken);
            cookieManager.setCookie(url, "app_id=" + appId);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("syncCookie", e.toString());
        }
    }


    /**
     * The extras use the same keys that processIntent reads back.
     */
    public static void startActivity(Activity activity, String appId, String gameId, String gameToken) {
        Intent intent = new Intent(activity, UserCertificationActivity.class);
        intent.putExtra(EXTRA_GAME_APP_ID, appId);
        intent.putExtra(EXTRA_GAME_TOKEN, gameToken);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        activity.startActivity(intent);
    }

}
