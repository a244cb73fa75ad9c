/*
 * Checks startUserCertification and queryAdult through the API, recording each callback answer in
 * answers as "ok" or as code:message. login caches a server token and logs in through the handler
 * activity. For a non-tourist it also waits until the session's own real-name query has stored a
 * result, so that query cannot land in the middle of a later step. The certification page is
 * driven by passing jsbridge realName URLs to its web view client. PlatformServer.setRealName sets
 * what the server reports for a game id.
 */
package com.kwai.opensdk.certification;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvania.R;
import com.fenvania.kwai.KwaiHandlerActivity;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.login.LoginTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.PlatformServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** startUserCertification and queryAdult through IKwaiAPI. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private LoginTestSupport s;
    /**
     * A copy-on-write list, because callbacks can be added from another thread while the test
     * thread reads the list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final CertificationCallback callback = new CertificationCallback() {
        public void onCertificationSuccess() { answers.add("ok"); }
        public void onCertificationFailure(int code, String msg) { answers.add(code + ":" + msg); }
    };

    @Before
    public void setUp() {
        s = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        s.api.logoff();
        s.release();
        // Clears the global listener that queryAdultStoresAndReportsTheServerState installs, so
        // later tests do not report into it.
        ConfigReporter.setGlobalConfigListener(null);
    }

    /** Logs in with a server token; waits for the session's own real-name query. */
    private String login(String code, boolean tourist) {
        String id = s.cached(code, tourist).getGameId();
        s.api.login(s.game);
        s.open(KwaiHandlerActivity.class);
        s.awaitEvent("success");
        if (!tourist) {
            s.await(() -> CertificationManager.getCertificationInfo(id) != null);
        }
        return id;
    }

    private void certify(boolean checkAntiAddiction) {
        // Clears answers first, so each check can read the answer to this call at index 0.
        answers.clear();
        s.api.startUserCertification(s.game, callback, checkAntiAddiction);
    }

    private void play(UserCertificationActivity page, String answer) {
        WebView web = page.findViewById(R.id.webview);
        // The query after realName carries a status and, on failure, an err holding JSON with
        // result and error_msg.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://realName?" + answer);
    }

    @Test
    public void refusedWhenLoggedOutTouristOrNoAutoCheck() throws Exception {
        // Each refusal comes with its own code and string resource: -100 when logged out, -103 for
        // a tourist, and -104 when anti-addiction checking is requested while autoCheck is off.
        certify(false);
        assertEquals("-100:" + s.app.getString(R.string.kwai_opensdk_certification_faild_not_login), answers.get(0));

        login("cert-tourist", true);
        certify(false);
        assertEquals("-103:" + s.app.getString(R.string.kwai_opensdk_certification_faild_not_spport_tourist), answers.get(0));
        s.api.logoff();

        login("cert-auto", false);
        // autoCheck is turned off by reflection and restored in finally, so a throwing call cannot
        // leave it off for the following tests.
        Field autoCheck = ConfigReporter.class.getDeclaredField("autoCheck");
        autoCheck.setAccessible(true);
        autoCheck.set(null, false);
        try {
            certify(true);
        } finally {
            autoCheck.set(null, true);
        }
        assertEquals("-104:" + s.app.getString(R.string.kwai_opensdk_certification_faild_not_need_auto_check), answers.get(0));
    }

    @Test
    public void certifiedOnServerSucceedsWithoutPage() {
        // When the server already reports the user as certified, success comes back without any
        // page.
        PlatformServer.setRealName(login("cert-done", false), true, true);
        certify(true);
        s.await(() -> answers.contains("ok"));
        assertEquals(1, answers.size());
        // Drains every started intent, so the check covers all activities started, not only the
        // latest one.
        for (Intent i; (i = shadowOf(s.app).getNextStartedActivity()) != null; ) {
            assertNotEquals(UserCertificationActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void pageClosedCancelsErrorShowsTipSuccessAnswersAndRequeries() {
        String id = login("cert-page", false);
        certify(false);
        UserCertificationActivity page = s.open(UserCertificationActivity.class);
        // Closing the page answers -101 with the message " cancel by user", and the page finishes.
        page.findViewById(R.id.close_btn).performClick();
        s.await(() -> !answers.isEmpty());
        assertTrue(page.isFinishing());
        assertEquals("-101: cancel by user", answers.get(0));

        certify(false);
        page = s.open(UserCertificationActivity.class);
        // An err whose error_msg can be read shows that text in a tip dialog; an err that is not
        // JSON shows the generic bind-failure string; in both cases the page stays open.
        play(page, "status=0&err=" + Uri.encode("{\"result\":7,\"error_msg\":\"id card mismatch\"}"));
        assertEquals("id card mismatch",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv)).getText().toString());
        play(page, "status=0&err=broken");
        assertEquals(s.app.getString(R.string.kwai_certification_bind_fail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv)).getText().toString());
        assertFalse(page.isFinishing());

        // The server state is set before status=1 is sent; the SDK's query that follows success
        // then stores what the server reports.
        PlatformServer.setRealName(id, true, false); // what the page did on the server
        play(page, "status=1");
        s.await(() -> answers.contains("ok"));
        assertEquals(1, answers.size());
        assertTrue(page.isFinishing());
        // After the page closes, the verified record is written locally and the cached info
        // reports the user as certified.
        s.await(() -> AppUtils.isVerified(s.app, id, CertificationManager.gameChannel));
        assertTrue(CertificationManager.getCertificationInfo(id).isCertificated());
    }

    @Test
    public void queryAdultStoresAndReportsTheServerState() {
        final List<Integer> reported = new CopyOnWriteArrayList<>();
        ConfigReporter.setGlobalConfigListener(new GlobalConfigListener() {
            public void onEvent(String event, Map<String, String> params) { }
            public void onRealNameStatus(int status) { reported.add(status); }
        });
        // The login's own query found the user uncertified, so no adult record is stored yet.
        String id = login("cert-adult", false); // its own query found the user not certified
        assertFalse(AppUtils.isAdultRecord(s.app, id, CertificationManager.gameChannel));

        PlatformServer.setRealName(id, true, true);
        reported.clear();
        // queryAdult reports status 1 to the global listener, and the user is stored as adult and
        // verified in both the cached info and local records.
        s.api.queryAdult();
        s.await(() -> reported.contains(1));
        assertTrue(CertificationManager.getCertificationInfo(id).isAdult());
        assertTrue(AppUtils.isVerified(s.app, id, CertificationManager.gameChannel));
        assertTrue(AppUtils.isAdultRecord(s.app, id, CertificationManager.gameChannel));

        // a refused query, as with an expired token, keeps what was stored
        assertEquals(4, CertificationRequester.queryUserCertification(s.app, KwaiAPIFactory.getAppId(), id, "expired").resultCode);
        assertTrue(CertificationManager.getCertificationInfo(id).isAdult());
        assertTrue(AppUtils.isAdultRecord(s.app, id, CertificationManager.gameChannel));
        assertFalse(reported.contains(2));
    }
}
