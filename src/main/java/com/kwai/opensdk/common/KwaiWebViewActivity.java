/*
 * Full-screen activity that shows one web page whose URL, title, title-bar flag, load method and
 * request code come from intent extras. The request code decides how PageClient intercepts
 * navigations: login returns a result URL and closes, pay hands a pay scheme to another app and
 * loads other pages with a Referer header, and user-center opens native login or binding. When
 * ConfigReporter has a web view delegate, it gets cookie sync, back presses, permission and
 * activity results, page loads, and a first say over other navigations.
 */
package com.kwai.opensdk.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.account.LoginHelper;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.globalconfig.WebViewTitleBarListener;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.login.LoginIntentHandler;
import com.kwai.opensdk.login.LoginResponse;
import com.kwai.opensdk.page.ActivityRouter;

import java.util.HashMap;
import java.util.Map;

public class KwaiWebViewActivity extends Activity {

    private static final String TAG = "KwaiWebViewActivity";
    /**
     * Chosen by EXTRA_LOAD_URL_METHOD; any other value makes initView load nothing.
     */
    public static final int METHOD_LOAD_URL = 0;
    public static final int METHOD_POST_URL = 1;


    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEED_SHOW_TITLE = "extra_need_show_title";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_LOAD_URL_METHOD = "extra_load_url_method";
    public static final String EXTRA_POST_PARAM = "extra_post_param";

    /**
     * Matched against EXTRA_REQUEST_CODE in shouldOverrideUrlLoading; a missing extra reads as 0,
     * which gets only the general handling.
     */
    public static final int REQUEST_CODE_LOGIN = 1000;
    public static final int REQUEST_CODE_WX_PAY = 1001;
    public static final int REQUEST_CODE_ALI_PAY = 1002;
    public static final int REQUEST_CODE_USER_CENTER = 1003;

    private WebView webView;
    private ImageView backIv;
    private TextView rightTv;
    private ImageView redDotIv;
    private TextView titleTv;
    private RelativeLayout titleBar;
    private String title;
    private boolean needShowTitle;
    private ProgressBar progressBar;
    /**
     * Cleared whenever a navigation is intercepted so the progress bar stays hidden for it, and
     * set again when a navigation goes to default handling.
     */
    private boolean canShowProgress = true;
    private int method = METHOD_LOAD_URL;
    private String postExtraParam = "";

    /**
     * Holds the Referer header only for the pay request code; otherwise it is null and pages load
     * with no extra headers.
     */
    private Map<String, String> head = null;

    // 前端Webview加载的Url
    private String url;


    private int requestCode;

    /**
     * Passing true keeps a result set just before, as the login path does; false overwrites it
     * with RESULT_CANCELED and no data.
     */
    private void closeAct(boolean keepResult) {
        if (!keepResult) {
            this.setResult(Activity.RESULT_CANCELED, null);
        }
        KwaiWebViewActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which Android enforces by
        // throwing if content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //隐藏状态栏

        setContentView(ResourceUtil.getLayoutId(this, "activity_kwai_webview"));

        processIntent(getIntent());
        // An empty or missing URL finishes the activity before any view is looked up, so initView
        // never runs with nothing to load.
        if (TextUtils.isEmpty(url)) {
            closeAct(false);
            return;
        }

        initView();
    }

    /**
     * Also run again from onNewIntent, so on each new intent cookies are wiped, the web view is
     * set up again, and the new URL is loaded into the same view.
     */
    private void initView() {
        webView = (WebView) ResourceUtil.findViewByName(this, "webview");
        backIv = (ImageView) ResourceUtil.findViewByName(this, "back_iv");
        titleTv = (TextView) ResourceUtil.findViewByName(this, "title_tv");
        titleBar = (RelativeLayout) ResourceUtil.findViewByName(this, "title_bar");
        progressBar = (ProgressBar) ResourceUtil.findViewByName(this, "progressBar");
        rightTv = (TextView) ResourceUtil.findViewByName(this, "right_tv");
        redDotIv = (ImageView) ResourceUtil.findViewByName(this, "red_dot_iv");
        progressBar.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        titleBar.setVisibility(needShowTitle ? View.VISIBLE : View.GONE);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAct(false);
            }
        });

        // Cookies are wiped before the delegate syncs them for the URL; the other order would
        // delete the synced cookies before loading.
        removeAllCookie();
        initWebView();

        if (requestCode == REQUEST_CODE_WX_PAY) {
            head = new HashMap<>(1);
            head.put("Referer", "https://pay.example");
        }

        if (ConfigReporter.getWebViewDelegate() != null) {
            ConfigReporter.getWebViewDelegate().syncCookie(url);
        }
        if (method == METHOD_LOAD_URL) {
            if (head != null) {
                webView.loadUrl(url, head);
            } else {
                webView.loadUrl(url);
            }
        } else if (method == METHOD_POST_URL) {
            try {
                // The post body is the param string in UTF-8; if the extra was missing the field
                // is null, the exception is only logged, and no page loads.
                webView.postUrl(url, postExtraParam.getBytes("utf-8"));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void removeAllCookie() {
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Given to the delegate on page load and when it parses a navigation, so page code can set the
     * right title-bar button; empty text hides the button, its click handler and the red dot
     * together.
     */
    private WebViewTitleBarListener listener = new WebViewTitleBarListener() {
        @Override
        public void setRightBtnText(String text, View.OnClickListener listener) {
            if (TextUtils.isEmpty(text)) {
                rightTv.setVisibility(View.GONE);
                rightTv.setOnClickListener(null);
                redDotIv.setVisibility(View.GONE);
            } else {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(text);
                rightTv.setOnClickListener(listener);
            }

        }

        @Override
        public void setRightRedDotVisible(boolean visible) {
            redDotIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    };

    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With caching off and the cache cleared, loads go to the network rather than stored
        // copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        // setMixedContentMode exists only from API 21. An HTTPS page loads nothing over plain HTTP.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                closeAct(false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) {
                    return;
                }
                // Shows the bar for any value below 100 while progress is allowed. For example, 40
                // shows it at 40, while 100, or any value after an intercepted navigation, hides
                // it.
                if (newProgress != 100 && canShowProgress) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    titleTv.setText(title);
                }
            }
        });
        // Remote debugging of page content is switched on only in debug configuration, and the
        // call exists only from KitKat.
        if (ConfigReporter.isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * Absent extras fall back to no title, request code 0, title bar shown, and the load method.
     */
    private void processIntent(Intent intent) {
        Bundle data = intent.getExtras();
        url = data.getString(EXTRA_URL);
        title = data.getString(EXTRA_TITLE);
        requestCode = data.getInt(EXTRA_REQUEST_CODE, 0);
        needShowTitle = data.getBoolean(EXTRA_NEED_SHOW_TITLE, true);
        method = data.getInt(EXTRA_LOAD_URL_METHOD, METHOD_LOAD_URL);
        postExtraParam = data.getString(EXTRA_POST_PARAM);
    }

    /**
     * A new intent re-reads every extra into this same activity, replacing the old URL and request
     * code.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        if (TextUtils.isEmpty(url)) {
            closeAct(false);
            return;
        }
        initView();
    }

    @Override
    public void onBackPressed() {
        // With a delegate present, back handling is left wholly to it; web history is walked here
        // only without one.
        if (ConfigReporter.getWebViewDelegate() != null) {
            ConfigReporter.getWebViewDelegate().onBackPressed(webView, this);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ConfigReporter.getWebViewDelegate() != null) {
            ConfigReporter.getWebViewDelegate().onRequestPermissionsResult(webView, this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // The web view is detached and blanked before destroy; an IllegalArgumentException
                // from these steps is swallowed, and the field is still cleared.
                if(webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.destroy();
            } catch (IllegalArgumentException ex) {
            }
            webView = null;

            // The delegate hears about the closed URL only when a web view was built, so an early
            // close with an empty URL sends nothing.
            if (ConfigReporter.getWebViewDelegate() != null) {
                ConfigReporter.getWebViewDelegate().onDestory(url);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Code 2001 reloads the current URL; 3001 matches the EXTRA_CODE put on the login
            // intent opened for the user-center login scheme.
            if (requestCode == 2001) {
                webView.loadUrl(url);
            } else if (requestCode == 3001) {
                if(data != null) {
                    new LoginResponse(data.getExtras());
                    // After login the page is replaced by the game redirect URL, which carries the
                    // game id and token and wraps the user-center URL, and cookies are synced for
                    // it; with no data the old URL is reloaded.
                    url = UrlBuilder.getGameRedirectUrl(KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId(),
                            KwaiAPIFactory.getGameToken().getGameToken(), UrlBuilder.getUserCenterUrl(KwaiAPIFactory.getHasChange()));
                    if (ConfigReporter.getWebViewDelegate() != null) {
                        ConfigReporter.getWebViewDelegate().syncCookie(url);
                    }
                }
                webView.loadUrl(url);
            }

        }
        // The delegate sees every result, including canceled ones and codes handled above.
        if (ConfigReporter.getWebViewDelegate() != null) {
            ConfigReporter.getWebViewDelegate().onActivityResult(webView, this, requestCode, resultCode, data);
        }
    }

    class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A page's own title replaces the title from the intent; an empty one leaves the old
            // text.
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            }
            if (ConfigReporter.getWebViewDelegate() != null) {
                ConfigReporter.getWebViewDelegate().onPageLoaded(view, listener);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Under the login code, a URL with this app's login result scheme is returned whole as
            // the result extra with RESULT_OK, and closeAct(true) keeps that result.
            if (requestCode == REQUEST_CODE_LOGIN && url.startsWith(UrlBuilder.getLoginResultScheme(KwaiWebViewActivity.this))) {
                KwaiWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("result", url);
                        setResult(Activity.RESULT_OK, intent);
                        closeAct(true);
                    }
                });
            } else if (requestCode == REQUEST_CODE_WX_PAY) {
                // This pay scheme is handed to whichever app handles it through ACTION_VIEW, and
                // the page stays open, also when no app handles it.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }
                } else if (url.startsWith("https://pay.example")) {
                    closeAct(false);
                    return false;
                } else {
                    // Any other URL is loaded here so it keeps the Referer header, then reported
                    // as handled at the end.
                    view.loadUrl(url, head);
                }
            } else {
                // Under the user-center code, the login scheme opens native login through the
                // activity router, created on demand, and the bind scheme starts LoginHelper
                // login; both are consumed.
                if (requestCode == REQUEST_CODE_USER_CENTER) {
                    if (url.startsWith(UrlBuilder.getLoginScheme())) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CODE", 3001);
                        LoginIntentHandler handler = new LoginIntentHandler(KwaiWebViewActivity.this, intent);
                        ActivityRouter router = ActivityRouter.getInstance();
                        if (router == null) {
                            router = ActivityRouter.create(KwaiWebViewActivity.this);
                        }
                        router.show(handler);
                        canShowProgress = false;
                        return true;
                    } else if (url.startsWith(UrlBuilder.getBindScheme())) {
                        LoginHelper.login(KwaiWebViewActivity.this, null);
                        canShowProgress = false;
                        return true;
                    }
                }
                // The delegate gets the page URL and the target, and returns true when it handled
                // the navigation; with no delegate or a false answer, the web view loads normally
                // and progress shows again.
                if (ConfigReporter.getWebViewDelegate() == null
                        || !ConfigReporter.getWebViewDelegate().jsParser(webView, listener, KwaiWebViewActivity.this, KwaiWebViewActivity.this.url, url)) {
                    canShowProgress = true;
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            // Reached for every intercepted case above, including pay and login results, so the
            // web view loads nothing itself.
            canShowProgress = false;
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load instead of going on.
            sslErrorHandler.cancel();
        }
    }
}
