/*
 * Checks the SDK's payment path under Robolectric against the local platform server. pay() starts
 * GatewayPayActivity, which loads the gateway's provider list, opens a provider's web page and
 * reports the outcome to registered IPayListeners. Each Recorder writes "<name> paid" or "<name>
 * <code> <msg>" into the shared heard list, which the tests compare in full. Login is faked by
 * handing KwaiAPIFactory a token directly. setUp registers listener "a" and tearDown removes it,
 * because registration outlives the test.
 */
package com.kwai.opensdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvania.R;
import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.pay.activity.GatewayPayActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import localserver.PlatformServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final List<String> heard = new ArrayList<>();
    private final IPayListener listener = new Recorder("a");
    private IKwaiAPI api;
    private Activity game;

    /**
     * An inner class, so every Recorder writes into this test's heard list; the name tells which
     * listener spoke.
     */
    class Recorder implements IPayListener {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        public void onSuccess() {
            heard.add(name + " paid");
        }

        public void onFail(int code, String msg) {
            heard.add(name + " " + code + " " + msg);
        }
    }

    @Before
    public void setUp() {
        PlatformServer.start();
        api = KwaiAPIFactory.createKwaiAPI();
        api.registerPayListener(listener);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.unRegisterPayListener(listener); // the listener list is static
    }

    /**
     * The amount 1234 shows on the cashier as ¥12.34. A null sign makes the gateway refuse the
     * prepay.
     */
    private static PayParams order(String sign) {
        PayParams params = new PayParams();
        params.setMerchantId("m1");
        params.setTimestamp(1700000000000L);
        params.setVersion("1.0");
        params.setFormat("JSON");
        params.setSign(sign);
        params.setBizContent("{\"out_trade_no\":\"o1\",\"total_amount\":1234}");
        params.setAmount(1234);
        return params;
    }

    private static void login() {
        // A token set straight into KwaiAPIFactory. It is enough for pay() to count as logged in
        // and open the cashier.
        KwaiAPIFactory.onGetGameToken(new GameToken("g1", "t1", "s1", false, false, false));
    }

    /**
     * Idles the main looper, then parks about 10 ms (10000000 ns) per round. The assertion fails
     * once 10 seconds pass.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10000000L);
        }
    }

    private static LinearLayout providers(Activity cashier) {
        return cashier.findViewById(R.id.kwai_pay_provider_list);
    }

    /** pay() while logged in, then the cashier as started, once the gateway's config is shown. */
    private GatewayPayActivity cashier(PayParams params) {
        login();
        api.pay(game, params);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent; // (one queue holds every start)
        GatewayPayActivity cashier = Robolectric.buildActivity(GatewayPayActivity.class, intent).setup().get();
        // The gateway's config fills the provider list asynchronously. How many rows appear
        // depends on the installed packages.
        await(() -> providers(cashier).getChildCount() > 0);
        return cashier;
    }

    @Test
    public void payShowsAmountAndProvidersAndClosedPageIsCancel() {
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        // Installing com.tencent.mm in the shadow package manager is what brings the second
        // provider row. Without it only one row shows, as in the next test.
        shadowOf(game.getPackageManager()).installPackage(wechatApp);
        GatewayPayActivity cashier = cashier(order("sig"));

        assertEquals("¥12.34", ((TextView) cashier.findViewById(R.id.kwai_pay_amount_tv)).getText().toString());
        LinearLayout list = providers(cashier);
        assertEquals(2, list.getChildCount()); // WeChat's page is offered with its app installed
        String wechat = cashier.getString(R.string.kwai_pay_provider_wechat);
        // Clicks the row whose text matches the kwai_pay_provider_wechat string.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (wechat.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        await(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(cashier).getNextStartedActivityForResult();
        assertEquals(KwaiWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(KwaiWebViewActivity.REQUEST_CODE_WX_PAY, page.intent.getIntExtra(KwaiWebViewActivity.EXTRA_REQUEST_CODE, 0));
        // The provider page's URL carries a redirect_url back to the gateway. Loading that address
        // is what closes the web page later.
        String referer = Uri.parse(page.intent.getStringExtra(KwaiWebViewActivity.EXTRA_URL)).getQueryParameter("redirect_url");
        assertTrue(referer, referer.startsWith("https://pay.example/"));
        assertTrue(heard.isEmpty());

        // the provider's page comes back to the referer: the page closes, the order unpaid
        KwaiWebViewActivity web = Robolectric.buildActivity(KwaiWebViewActivity.class, page.intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        shadowOf(web.getApplication()).checkActivities(true); // the app installed, nothing for its scheme
        // The app-scheme link is intercepted (true), yet finds no activity to open and leaves the
        // page open.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=p1"));
        assertFalse(web.isFinishing());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, referer);
        assertTrue(web.isFinishing());
        // The web page's result passed to the cashier counts as a cancel. The listener hears 1006
        // with the cancel message, and the cashier finishes.
        shadowOf(cashier).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(List.of("a 1006 " + cashier.getString(R.string.kwai_pay_fail_cancel)), heard);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void refusedPrepayTellsGatewayCodeAndMessage() {
        // Only one row appears here because no extra package is installed. Clicking it sends the
        // prepay, which the gateway refuses for the missing sign; its own code and message reach
        // the listener, and no page starts.
        GatewayPayActivity cashier = cashier(order(null));
        assertEquals(1, providers(cashier).getChildCount()); // no WeChat app: only Alipay's page

        providers(cashier).getChildAt(0).performClick();
        await(() -> !heard.isEmpty());
        assertEquals(List.of("a 40002 sign missing"), heard);
        assertTrue(cashier.isFinishing());
        assertNull(shadowOf(cashier).getNextStartedActivityForResult());
    }

    @Test
    public void noActivityOrNoLoginFailsWithoutCashier() {
        // heard is checked without waiting, so each failure is reported during the call. Not
        // logged in gives -100; a null activity and a finished one each give 1005.
        api.pay(game, order("sig"));
        login();
        api.pay(null, order("sig"));
        game.finish();
        api.pay(game, order("sig"));

        String noActivity = "a 1005 " + game.getString(R.string.kwai_pay_fail_no_activity);
        assertEquals(List.of("a -100 " + game.getString(R.string.kwai_pay_fail_not_login), noActivity, noActivity), heard);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void eachRegisteredListenerHearsOnceUnregisteredNone() {
        IPayListener gone = new Recorder("b");
        // listener was already registered in setUp, yet it hears the failure once. The
        // unregistered "b" hears nothing.
        api.registerPayListener(listener);
        api.registerPayListener(gone);
        api.unRegisterPayListener(gone);
        api.pay(null, order("sig"));
        assertEquals(List.of("a 1005 " + game.getString(R.string.kwai_pay_fail_no_activity)), heard);
    }
}
