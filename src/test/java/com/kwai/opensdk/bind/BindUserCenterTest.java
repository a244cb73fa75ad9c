/*
 * Tests bind and the user center through the API, with LoginTestSupport providing the API, the
 * app, cached tokens, the collected events and the waits on them. Each call starts an activity,
 * which the test opens by hand and answers, for example by playing an H5 code. The test then opens
 * KwaiHandlerActivity so that the outcome is delivered and can be awaited as an event string. The
 * user center test follows the page's login link through a second page and back, then checks that
 * the reloaded URL carries the new token.
 */
package com.kwai.opensdk.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvania.R;
import com.fenvania.kwai.KwaiHandlerActivity;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.login.LoginTestSupport;
import com.kwai.opensdk.page.RouterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bind a tourist account and the user center page, through IKwaiAPI. */
@RunWith(RobolectricTestRunner.class)
public class BindUserCenterTest {

    private LoginTestSupport s;

    @Before
    public void setUp() {
        s = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        s.release();
    }

    @Test
    public void bindWithH5CodeSucceedsWithoutTokenFailsAndClosingCancels() {
        // With no cached game token, bind fails on its own; opening the handler delivers a
        // bindfail event with its code.
        s.api.bind(s.game); // no game token yet
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("bindfail:-1003");

        // Once a token is cached, bind goes ahead: the page plays H5 code k1, and the page is
        // finishing by the time bind is reported.
        s.cached("t1", true);
        s.api.bind(s.game);
        RouterActivity page = s.open(RouterActivity.class);
        s.playH5(page, "k1");
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("bind");
        assertTrue(page.isFinishing());

        s.api.bind(s.game);
        page = s.open(RouterActivity.class);
        // Closing the page with its close button cancels the bind, which is reported as bindfail
        // with a different code.
        page.findViewById(R.id.kwai_login_close_btn).performClick();
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("bindfail:1014");
    }

    @Test
    public void platformAppBindAnswerFromOwnPackageBinds() {
        s.cached("t2", true);
        s.api.bind(s.game);
        s.open(RouterActivity.class);
        Bundle answer = new Bundle();
        answer.putString("kwai_command", "kwai.internal.game.bind");
        answer.putInt("kwai_response_error_code", 1);
        answer.putString("kwai_response_code", "k2");
        // The platform answer arrives as extras on KwaiHandlerActivity, and the calling package is
        // set to the app's own package before create.
        ActivityController<KwaiHandlerActivity> c = Robolectric.buildActivity(KwaiHandlerActivity.class,
                new Intent().putExtras(answer));
        shadowOf(c.get()).setCallingPackage(s.app.getPackageName());
        c.create();
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("bind");
        // Exactly one event, so the same answer does not lead to a second bind report.
        assertEquals(1, s.events.size());
    }

    @Test
    public void userCenterOpensOnTheRedirectAndItsLoginLinkReloadsIt() {
        // Without a cached token, the call starts no activity.
        s.api.showUserCenter(s.game);
        s.await(() -> true);
        assertNull(shadowOf(s.app).getNextStartedActivity());

        GameToken token = s.cached("u1", false);
        s.api.showUserCenter(s.game);
        Intent request = s.next(KwaiWebViewActivity.class);
        String open = "http://open.test.example";
        // The request goes through the redirect endpoint with the app id, game id and game token,
        // and the user center with hasChange=0 as redirect_uri.
        assertEquals(open + "/game/redirect?app_id=" + KwaiAPIFactory.getAppId() + "&game_id=" + token.getGameId()
                + "&game_token=" + token.getGameToken() + "&redirect_uri=" + open + "/web/app/user/center?hasChange=0",
                request.getStringExtra("extra_url"));
        assertEquals(s.app.getString(R.string.kwai_opensdk_user_center), request.getStringExtra("extra_title"));

        KwaiWebViewActivity web = Robolectric.buildActivity(KwaiWebViewActivity.class, request).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The web view client takes over the login link instead of loading it, and starts
        // RouterActivity.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "com.kwai.game.sdk://login"));
        Intent pageRequest = s.next(RouterActivity.class);
        RouterActivity page = Robolectric.buildActivity(RouterActivity.class, pageRequest).setup().get();
        s.playH5(page, "u2");
        s.open(KwaiHandlerActivity.class);
        // Logging in with a new code from that page counts as a switch; the page's result is fed
        // back to the web activity by hand, which then reloads the redirect with the new token
        // held in s.last.
        s.awaitEvent("switch");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(web).receiveResult(pageRequest, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("&game_id=" + s.last.getGameId() + "&game_token="
                + s.last.getGameToken() + "&redirect_uri="));
    }
}
