/*
 * Drives the account calls against the local PlatformServer, which requests reach through the HTTP
 * proxy settings. One test follows a token through login, verification, replacement, refresh,
 * bind, logout and standalone login. Another test covers the live grant for a game id and token
 * pair. The last test points the proxy at a closed port and checks the failure value each call
 * gives back. verifyLocalToken returns JSON that the helper reads as result: 1 for a valid token,
 * 4 for one that was replaced or logged out.
 */
package com.kwai.opensdk;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.login.LoginResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import localserver.PlatformServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class KwaiAccountApiTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String app = KwaiAPIFactory.getAppId();

    @Before
    public void setUp() {
        PlatformServer.start();
    }

    @After
    public void tearDown() {
        // Restarting is needed after the network test, which sets http.proxyPort to a closed port;
        // otherwise later tests in the same JVM could not connect.
        PlatformServer.start(); // points the proxy back at the server
    }

    private int verify(GameToken t) throws Exception {
        // optInt returns 0 when the result field is missing, so a reply without it never matches 1
        // or 4.
        return new JSONObject(KwaiAccountApi.verifyLocalToken(ctx, app, t.getGameId(), t.getGameToken())).optInt("result");
    }

    @Test
    public void tokensAreIssuedCheckedAndReplaced() throws Exception {
        // The first login with a code reports a switch and a tourist token; the same code later
        // gives the same game id, and a different code gives a different id.
        LoginResponse login = KwaiAccountApi.login(ctx, app, "code-a", true, true);
        assertTrue(login.isSuccess() && login.isSwitchAccount());
        GameToken first = login.getToken();
        assertTrue(first.isTourist());
        assertEquals(first.getGameId(), KwaiAccountApi.login(ctx, app, "code-a", false, false).getToken().getGameId());
        assertNotEquals(first.getGameId(), KwaiAccountApi.login(ctx, app, "code-b", false, false).getToken().getGameId());

        // A new login for the same code issues a new token, so the token from the first login now
        // verifies as 4.
        GameToken current = KwaiAccountApi.login(ctx, app, "code-a", false, false).getToken();
        assertEquals(4, verify(first)); // replaced by the later login
        // A refresh uses up the current token: the old token then verifies as 4 and the new one as
        // 1, and a second refresh with the used token returns null.
        GameToken refreshed = KwaiAccountApi.refreshToken(ctx, app, current.getGameId(), current.getGameToken(), false, false);
        assertTrue(refreshed.isLoginByRefreshToken());
        assertEquals(4, verify(current));
        assertEquals(1, verify(refreshed));
        assertNull(KwaiAccountApi.refreshToken(ctx, app, current.getGameId(), current.getGameToken(), false, false));

        // Binding needs a valid token: the used-up token gets error code 4, the refreshed one gets
        // 1.
        assertEquals(4, KwaiAccountApi.bind(ctx, app, "code-c", current.getGameId(), current.getGameToken()).getErrorCode());
        assertEquals(1, KwaiAccountApi.bind(ctx, app, "code-c", refreshed.getGameId(), refreshed.getGameToken()).getErrorCode());

        // After logout the server no longer accepts the token, so verifying it gives 4.
        assertTrue(KwaiAccountApi.logout(ctx, app, refreshed.getGameId(), refreshed.getGameToken()));
        assertEquals(4, verify(refreshed));

        // Two standalone logins in a row give the same game id.
        GameToken alone = KwaiAccountApi.requestStandAloneLogin(ctx, app, true).getToken();
        assertTrue(alone.isStandAlone());
        assertEquals(alone.getGameId(), KwaiAccountApi.requestStandAloneLogin(ctx, app, true).getToken().getGameId());
    }

    @Test
    public void liveGrantIsRecordedForThePair() {
        GameToken t = KwaiAccountApi.login(ctx, app, "code-live", false, false).getToken();
        String id = t.getGameId(), token = t.getGameToken();
        // Before any grant, a request without a code reports ERROR_NO_LIVE_PERMISSION; a token
        // that does not match the id reports ERROR_TOKEN_INVALID even when a code is given.
        assertEquals(KwaiAccountApi.ERROR_NO_LIVE_PERMISSION, KwaiAccountApi.requestLiveInfo(ctx, app, id, token, true).getResultCode());
        assertEquals(KwaiAccountApi.ERROR_TOKEN_INVALID, KwaiAccountApi.requestLiveInfo(ctx, app, id, "forged", "code", true).getResultCode());

        // A request with a code records a grant for this id and token pair; later calls without a
        // code return the same live token, while refreshLiveInfo issues a different one.
        String granted = KwaiAccountApi.requestLiveInfo(ctx, app, id, token, "code-live", true).getLiveToken();
        assertNotNull(granted);
        assertEquals(granted, KwaiAccountApi.requestLiveInfo(ctx, app, id, token, true).getLiveToken());
        // the grant is for live, not for watching
        assertNotEquals(1, KwaiAccountApi.requestLiveInfo(ctx, app, id, token, false).getResultCode());
        assertNotEquals(granted, KwaiAccountApi.refreshLiveInfo(ctx, app, id, token, true).getLiveToken());
    }

    @Test
    public void unreachableServerGivesFailuresTheCallersHandle() throws Exception {
        // Binds a free port and then closes it, so the proxy points at a port where nothing
        // listens and every connection is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();

        // Each call reports the failure in its own way: an unsuccessful response with no token,
        // null, BIND_FAIL_NO_NET or ERROR_NETWORK, so callers have to check for each form.
        LoginResponse login = KwaiAccountApi.login(ctx, app, "code", false, false);
        assertFalse(login.isSuccess());
        assertNull(login.getToken());
        assertNull(KwaiAccountApi.refreshToken(ctx, app, "g", "t", false, false));
        assertNull(KwaiAccountApi.verifyLocalToken(ctx, app, "g", "t"));
        assertNull(KwaiAccountApi.requestStandAloneLogin(ctx, app, true));
        assertEquals(ResultCode.BIND_FAIL_NO_NET, KwaiAccountApi.bind(ctx, app, "c", "g", "t").getErrorCode());
        assertEquals(KwaiAccountApi.ERROR_NETWORK, KwaiAccountApi.requestLiveInfo(ctx, app, "g", "t", true).getResultCode());
        // The overload that takes a code returns null, not a result carrying ERROR_NETWORK.
        assertNull(KwaiAccountApi.requestLiveInfo(ctx, app, "g", "t", "c", true));
        assertNotNull(KwaiAccountApi.getErrorMessage(KwaiAccountApi.ERROR_NETWORK, null));
    }
}
