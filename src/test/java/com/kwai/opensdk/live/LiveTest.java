/*
 * Drives live and watch-live permission requests through IKwaiAPI against the local platform
 * server, with LoginTestSupport supplying the game activity, the shared event list and the page
 * steps. A request either opens RouterActivity, where the test clicks the grant option and plays
 * the H5 step, or answers a listener directly. The two anonymous listeners turn each outcome into
 * a string such as "live:<token>" or "watchfail:<code>" in that list, which the helpers wait on
 * and then empty. Server-side pairs and grants are set up beforehand with direct KwaiAccountApi
 * calls.
 */
package com.kwai.opensdk.live;

import android.app.AlertDialog;
import android.widget.TextView;

import com.fenvania.R;
import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.IWatchLiveListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.login.LoginTestSupport;
import com.kwai.opensdk.page.RouterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live (anchor) and watch-live permission through IKwaiAPI and the grant page. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Replaced in each setUp. The listeners below read it only when called, so they write into the
     * current test's event list.
     */
    private LoginTestSupport s;

    private final ILiveListener live = new ILiveListener() {
        public void onSuccess(LiveInfo info) { s.events.add("live:" + info.getLiveToken()); }
        public void onFail(int code, String msg) { s.events.add("livefail:" + code); }
    };
    private final IWatchLiveListener watch = new IWatchLiveListener() {
        public void onSuccess(LiveInfo info) { s.events.add("watch:" + info.getLiveToken()); }
        public void onFail(int code, String msg) { s.events.add("watchfail:" + code); }
    };

    @Before
    public void setUp() {
        s = new LoginTestSupport();
        // Registered after the support object exists so events land in its new list. tearDown
        // removes them so they are not left registered with the API.
        s.api.registerLiveListener(live);
        s.api.registerWatchLiveListener(watch);
    }

    @After
    public void tearDown() {
        // release settles background work first, so a late callback still reaches these listeners
        // before they are removed.
        s.release();
        s.api.unRegisterLiveListener(live);
        s.api.unRegisterWatchLiveListener(watch);
    }

    /** A pair the server issued, with no live grant yet. */
    private GameToken pair(String code) {
        // Makes the server issue a pair directly, with no page shown and nothing cached in the
        // SDK.
        return KwaiAccountApi.login(s.app, KwaiAPIFactory.getAppId(), code, false, false).getToken();
    }

    private String text(RouterActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for the one success event and gives the live token it carried. */
    private String awaitGrant(final String kind) {
        // Needs exactly one event with this prefix, so an extra callback or a failure event makes
        // the wait time out. For example, "live:abc" with kind "live:" gives "abc".
        s.await(() -> s.events.size() == 1 && s.events.get(0).startsWith(kind));
        return s.events.remove(0).substring(kind.length());
    }

    private void awaitOnly(String event) {
        // Waits for the event, then checks that nothing else was heard. It clears the list so the
        // next step starts empty.
        s.awaitEvent(event);
        assertEquals(Arrays.asList(event), s.events);
        s.events.clear();
    }

    @Test
    public void requestLiveGrantsOnThePageThenWithoutIt() {
        GameToken t = pair("live-1");
        s.api.requestLive(s.game, t.getGameId(), t.getGameToken());
        RouterActivity page = s.open(RouterActivity.class);
        assertEquals(s.app.getString(R.string.kwai_opensdk_live_grant_type), text(page, R.id.login_way_tv));
        page.findViewById(R.id.phone_kwai_tv).performClick();
        s.playH5(page, "grant-1");
        String granted = awaitGrant("live:");
        assertTrue(page.isFinishing());

        // A second request for the same pair answers the same live token directly, and no page is
        // started.
        s.api.requestLive(s.game, t.getGameId(), t.getGameToken());
        assertEquals(granted, awaitGrant("live:"));
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }

    @Test
    public void requestLiveFailsWhenClosedOrGivenNoPair() {
        GameToken t = pair("live-2");
        s.api.requestLive(s.game, t.getGameId(), t.getGameToken());
        RouterActivity page = s.open(RouterActivity.class);
        page.findViewById(R.id.close_btn).performClick();
        assertTrue(page.isFinishing());
        awaitOnly("livefail:1008");

        // An empty game token fails with 1007 without starting a page.
        s.api.requestLive(s.game, t.getGameId(), "");
        awaitOnly("livefail:1007");
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }

    @Test
    public void changeLiveUserOpensTheGrantPageEvenWhenGranted() {
        GameToken t = pair("live-3");
        // Sets up a server-side live grant for this pair first, so the page opening below shows
        // that changeLiveUser opens the page regardless of it.
        KwaiAccountApi.requestLiveInfo(s.app, KwaiAPIFactory.getAppId(), t.getGameId(), t.getGameToken(), "c", true);
        s.api.changeLiveUser(s.game, t.getGameId(), t.getGameToken());
        RouterActivity page = s.open(RouterActivity.class);
        assertEquals(s.app.getString(R.string.kwai_opensdk_live_grant_type), text(page, R.id.login_way_tv));
        assertTrue(page.findViewById(R.id.phone_kwai_tv).isShown());
    }

    @Test
    public void requestWatchLiveGrantsOnTheWatchPageAndFailsWithWatchCodes() {
        GameToken t = pair("live-4");
        s.api.requestWatchLive(s.game, t.getGameId(), t.getGameToken());
        RouterActivity page = s.open(RouterActivity.class);
        assertEquals(s.app.getString(R.string.kwai_opensdk_watch_live_grant_type), text(page, R.id.login_way_tv));
        page.findViewById(R.id.phone_kwai_tv).performClick();
        s.playH5(page, "grant-4");
        String granted = awaitGrant("watch:");
        assertTrue(page.isFinishing());
        // The token handed to the watch listener matches what the server returns for this pair
        // through the requestLiveInfo overload that takes a boolean and no code string.
        assertEquals(granted, KwaiAccountApi.requestLiveInfo(s.app, KwaiAPIFactory.getAppId(),
                t.getGameId(), t.getGameToken(), false).getLiveToken());

        GameToken other = pair("live-5");
        s.api.requestWatchLive(s.game, other.getGameId(), other.getGameToken());
        page = s.open(RouterActivity.class);
        page.findViewById(R.id.close_btn).performClick();
        // Closing the watch page gives 1011, a different code from the 1008 that live gives for
        // the same step.
        awaitOnly("watchfail:1011");

        // An empty game id fails with 1010. After the game activity finishes, a request for a
        // valid pair fails with 1012.
        s.api.requestWatchLive(s.game, "", other.getGameToken());
        awaitOnly("watchfail:1010");
        s.game.finish();
        s.api.requestWatchLive(s.game, other.getGameId(), other.getGameToken());
        awaitOnly("watchfail:1012");
    }

    @Test
    public void refreshWatchLiveAnswersTheServersWatchGrant() {
        GameToken t = pair("live-6");
        String appId = KwaiAPIFactory.getAppId();
        KwaiAccountApi.requestLiveInfo(s.app, appId, t.getGameId(), t.getGameToken(), "c", true);
        // After requestLiveInfo with true, refreshWatchLive answers ERROR_NO_LIVE_PERMISSION.
        // After the same call with false, it answers result 1 with a token.
        assertEquals(KwaiAccountApi.ERROR_NO_LIVE_PERMISSION,
                s.api.refreshWatchLive(s.app, t.getGameId(), t.getGameToken(), "room").getResultCode());
        KwaiAccountApi.requestLiveInfo(s.app, appId, t.getGameId(), t.getGameToken(), "c", false);
        LiveInfo info = s.api.refreshWatchLive(s.app, t.getGameId(), t.getGameToken(), "room");
        assertEquals(1, info.getResultCode());
        assertNotNull(info.getLiveToken());
        // An empty room id gives null rather than a LiveInfo.
        assertNull(s.api.refreshWatchLive(s.app, t.getGameId(), t.getGameToken(), ""));
    }

    /** The message of the failure dialog on screen, if any. */
    private String dialogMessage() {
        // getLatestAlertDialog can still return a dismissed dialog, so isShowing decides. A dialog
        // without the message view also reads as none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_dialog_message);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    @Test
    public void aRefusedGrantShowsTheMessageAndTellsNoListener() {
        // The server never issued this pair, so the grant is refused after the H5 step.
        s.api.requestLive(s.game, "g-unknown", "forged");
        RouterActivity page = s.open(RouterActivity.class);
        page.findViewById(R.id.phone_kwai_tv).performClick();
        s.playH5(page, "grant-7");
        s.await(() -> "token invalid".equals(dialogMessage()));
        // Pressing OK dismisses the dialog, so dialogMessage turns null.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertNull(dialogMessage());

        // the user refuses on the authorize page: no code, the page's message
        page.findViewById(R.id.phone_kwai_tv).performClick();
        s.playH5(page, "&error_msg=denied");
        s.await(() -> "denied".equals(dialogMessage()));
        // The page stays open after both refusals, and neither listener got an event.
        assertFalse(page.isFinishing());
        assertTrue(s.events.isEmpty());
    }
}
