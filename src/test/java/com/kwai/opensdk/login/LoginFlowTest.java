/*
 * Runs the SDK's login flows end to end under Robolectric. The game asks IKwaiAPI to log in,
 * switch, refresh or log off; the test plays the page and H5 steps through LoginTestSupport, opens
 * the KwaiHandlerActivity the flow started, and waits for the login listener's event string.
 * Results are checked against the static login state in KwaiAPIFactory, the token AppUtils stored
 * for the "kwai" channel, and the local server's answer to verifyLocalToken. Each test builds a
 * fresh support object, which logs off first so no login carries over.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.fenvania.R;
import com.fenvania.kwai.KwaiHandlerActivity;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.AppUtils;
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

/** Login, switch, refresh, new authorize, stand-alone login and log off through IKwaiAPI. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private LoginTestSupport s;

    @Before
    public void setUp() {
        s = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        s.release();
    }

    private boolean verified(GameToken t) {
        // Asks the server whether the pair is still accepted. The answer is JSON text, and only a
        // "result":1 entry counts as verified; any other result or shape reads as false.
        String answer = KwaiAccountApi.verifyLocalToken(s.app, KwaiAPIFactory.getAppId(), t.getGameId(), t.getGameToken());
        return answer.contains("\"result\":1");
    }

    @Test
    public void loginWithoutTokenH5CodeLogsInAndClosingThePageCancels() {
        s.api.login(s.game);
        RouterActivity page = s.open(RouterActivity.class);
        s.playH5(page, "c1");
        // The outcome goes out through a started KwaiHandlerActivity. The test opens it, then
        // waits for the listener event.
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        assertTrue(KwaiAPIFactory.isLogin());
        assertTrue(page.isFinishing());
        // The token cached for the "kwai" channel is the one the listener received.
        assertEquals(s.last.getGameId(), AppUtils.getGameToken(s.app, "kwai").getGameId());
        assertTrue(verified(s.last));

        // Logging off removes the cached token, so the next login shows the page instead of
        // refreshing.
        s.api.logoff();
        s.api.login(s.game);
        page = s.open(RouterActivity.class);
        page.findViewById(R.id.kwai_login_close_btn).performClick();
        assertTrue(page.isFinishing());
        s.open(KwaiHandlerActivity.class);
        // Closing the page answers 1002 and leaves the SDK logged out.
        s.awaitEvent("fail:1002");
        assertFalse(KwaiAPIFactory.isLogin());

        // the H5 page left without an answer
        s.events.clear();
        s.api.login(s.game);
        page = s.open(RouterActivity.class);
        // The web page returns RESULT_CANCELED with no data to the router page. That also gives
        // 1002 and closes the router page.
        shadowOf(page).receiveResult(s.next(KwaiWebViewActivity.class), Activity.RESULT_CANCELED, null);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("fail:1002");
        assertTrue(page.isFinishing());
    }

    @Test
    public void cachedTokenIsRefreshedARefusedOneOpensThePageAnUnverifiedOneLogsOff() {
        // Because a cached token exists, login refreshes it without a page. The game id stays the
        // same and the token string changes.
        GameToken cached = s.cached("c2", false);
        String first = cached.getGameToken();
        s.api.login(s.game);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        assertEquals(cached.getGameId(), s.last.getGameId());
        assertNotEquals(first, s.last.getGameToken());
        assertTrue(verified(KwaiAPIFactory.getGameToken()));
        s.settle(); // the answer's own check of the token

        // Replaces the cached token with a token string the server never issued for this id. Login
        // then starts RouterActivity instead of refreshing.
        KwaiAPIFactory.onGetGameToken(new GameToken(cached.getGameId(), "forged", "x", false, false, false));
        s.api.login(s.game);
        assertNotNull(s.next(RouterActivity.class));

        // a local-token answer for a token the server no longer accepts
        s.events.clear();
        // Called directly with the forged token, the local-token answer first reports success and
        // then 1004. After that, both the SDK's token and the stored one are cleared.
        new GameLoginRequest().loginWithToken(s.game, KwaiAPIFactory.getGameToken());
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("fail:1004");
        assertEquals("success", s.events.get(0));
        assertFalse(KwaiAPIFactory.isLogin());
        assertNull(KwaiAPIFactory.getGameToken());
        assertNull(AppUtils.getGameToken(s.app, "kwai"));
    }

    @Test
    public void appLoginWithoutThePlatformAppFails1003() {
        // No platform app is installed in Robolectric's package manager, so APP login fails with
        // 1003 and starts nothing.
        s.api.login(s.game, KwaiLoginType.APP);
        s.awaitEvent("fail:1003");
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }

    @Test
    public void loginWithoutActivityFails1001EvenWithACachedToken() {
        s.cached("c10", false);
        // A null activity fails with 1001 even though a cached token exists.
        s.api.login(null);
        s.awaitEvent("fail:1001");
    }

    @Test
    public void standAloneLoginGetsAStandAloneToken() {
        Settings.Secure.putString(s.app.getContentResolver(), Settings.Secure.ANDROID_ID, "d7"); // none in Robolectric
        s.api.login(s.game, KwaiLoginType.STAND_ALONE);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        assertTrue(s.last.isStandAlone());
        // A stand-alone token also counts as a tourist login in KwaiAPIFactory.
        assertTrue(KwaiAPIFactory.isTouristLogin());
    }

    @Test
    public void switchLoginAnswersTheNewAccountAndNewAuthorizeOpensThePage() {
        GameToken old = s.cached("c5", false);
        // switchLogin opens the page despite the cached token. The H5 code "c5-other" yields a
        // different game id, reported as a switch event rather than success.
        s.api.switchLogin(s.game);
        RouterActivity page = s.open(RouterActivity.class);
        s.playH5(page, "c5-other");
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("switch");
        assertNotEquals(old.getGameId(), s.last.getGameId());
        assertEquals(s.last.getGameId(), KwaiAPIFactory.getGameToken().getGameId());
        s.await(() -> !verified(old)); // the old account was logged out on the server

        // requestNewAuthorize with H5 also starts RouterActivity.
        s.api.requestNewAuthorize(s.game, KwaiLoginType.H5);
        assertNotNull(s.next(RouterActivity.class));
    }

    @Test
    public void refreshTokenAnswersALoginByRefreshOr1004WithoutToken() {
        s.cached("c6", false);
        // With a cached token, refreshToken answers success with a token marked as logged in by
        // refresh token. After logoff no token remains, and it fails with 1004.
        s.api.refreshToken(s.game);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        assertTrue(s.last.isLoginByRefreshToken());

        s.api.logoff();
        s.api.refreshToken(s.game);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("fail:1004");
    }

    @Test
    public void logoffClearsTheLoginAndTellsTheServer() {
        s.cached("c7", false);
        s.api.login(s.game);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        GameToken token = KwaiAPIFactory.getGameToken();

        s.api.logoff();
        assertFalse(KwaiAPIFactory.isLogin());
        assertNull(KwaiAPIFactory.getGameToken());
        assertNull(AppUtils.getGameToken(s.app, "kwai"));
        // The server is told in the background, so the test polls until the old token no longer
        // verifies.
        s.await(() -> !verified(token));
    }

    /**
     * Builds KwaiHandlerActivity as the platform app's answer to kwai.login, with error code 1 and
     * the given code in its extras. Only the calling package set on the shadow differs between the
     * uses below.
     */
    private ActivityController<KwaiHandlerActivity> appAnswer(String caller, String code) {
        Bundle answer = new Bundle();
        answer.putString("kwai_command", "kwai.login");
        answer.putInt("kwai_response_error_code", 1);
        answer.putString("kwai_response_code", code);
        ActivityController<KwaiHandlerActivity> c = Robolectric.buildActivity(KwaiHandlerActivity.class,
                new Intent().putExtras(answer));
        shadowOf(c.get()).setCallingPackage(caller);
        return c.create();
    }

    @Test
    public void platformAppAnswerLogsInFromOwnPackageOnly() {
        s.api.login(s.game);
        RouterActivity page = s.open(RouterActivity.class);

        // An answer from another package finishes at once and changes nothing.
        assertTrue(appAnswer("com.evil", "c8").get().isFinishing());
        // With an always-true condition, await only idles the main looper once, so posted work
        // runs before the checks.
        s.await(() -> true);
        assertTrue(s.events.isEmpty());
        assertNull(KwaiAPIFactory.getGameToken());

        appAnswer(s.app.getPackageName(), "c8");
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        assertTrue(KwaiAPIFactory.isLogin());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageClosedAfterTheNextOneOpenedLeavesItTheAnswer() {
        s.api.login(s.game);
        ActivityController<RouterActivity> first = Robolectric.buildActivity(RouterActivity.class,
                s.next(RouterActivity.class)).setup();
        first.get().findViewById(R.id.kwai_login_close_btn).performClick();
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("fail:1002");
        s.api.login(s.game);
        RouterActivity second = s.open(RouterActivity.class);
        // The first page is destroyed only after the second login opened another page. The
        // platform answer must still reach and finish the second page.
        first.pause().stop().destroy();

        appAnswer(s.app.getPackageName(), "c9");
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        assertTrue(second.isFinishing());
    }
}
