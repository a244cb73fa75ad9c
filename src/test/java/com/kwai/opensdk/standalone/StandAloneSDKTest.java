/*
 * Robolectric tests drive StandAloneSDK's static setChannelParams, init, login and pay against the
 * local PlatformServer and OrderServer, then check the codes, accounts and orders that come back.
 * Network work runs on other threads and each answer is posted to the main looper, so the helpers
 * idle that looper while they wait. Each answer is read from an Answer listener. setUp resets the
 * SDK's static fields by reflection so that one test's login or retry count cannot carry into the
 * next. One RSA key pair is shared by all tests: its private half signs orders inside the SDK, and
 * its public half checks those signatures.
 */
package com.kwai.opensdk.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.OrderServer;
import localserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class StandAloneSDKTest {

    /**
     * Made on the first setUp and then kept for the rest of the run. It is sent as a channel param
     * and later checked by assertSignedByGame.
     */
    private static KeyPair keys;

    /** Records what the SDK answers a login or a pay. */
    static class Answer implements AllInUserListener, PayListener {
        /**
         * Set by each of the three answering callbacks, so await can poll one flag whether the
         * answer was an account, an error code or a pay result.
         */
        boolean done;
        /**
         * Stays 0 unless onError ran.
         */
        int code;
        AccountModel account;
        PayResultModel result;

        @Override public void onSuccess(AccountModel accountModel) { account = accountModel; done = true; }
        @Override public void onError(int i, String s) { code = i; done = true; }
        @Override public void finish(PayResultModel r) { result = r; done = true; }
        /**
         * These callbacks are not answers any test waits for, so they leave done false.
         */
        @Override public void onQueryResult(String s) { }
        @Override public void onSwitchAccount(AccountModel accountModel) { }
        @Override public void onLogout() { }
        @Override public void onSdkForceLogout() { }
    }

    @Before
    public void setUp() throws Exception {
        // The local server must be up before a login or pay makes its request.
        PlatformServer.start();
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // static SDK state outlives a test in this JVM; start each test as a fresh process would
        set(StandAloneSDK.class, "isInitFinish", false);
        set(StandAloneSDK.class, "needLogin", false);
        set(StandAloneSDK.class, "isLoginFinish", true);
        set(StandAloneSDK.class, "maxRetry", 5);
        set(StandAloneSDK.class, "tempLoginListener", null);
        set(AllInSDKClient.class, "gameId", null);
    }

    /**
     * Passing null as the instance means only static fields can be set this way, including private
     * ones.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * getEncoded of an RSA private key gives its PKCS#8 bytes, sent here as Base64 under the SDK's
     * key name.
     */
    private static void setChannelParams() {
        Map<String, String> params = new HashMap<>();
        params.put(StandAloneSDK.KEY_KWAI_APP_ID, "sa-app");
        params.put(StandAloneSDK.KEY_PRIVATE_KEY, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        StandAloneSDK.setChannelParams(params);
    }

    private static void initSdk() {
        setChannelParams();
        StandAloneSDK.init(null);
        // Runs the init answer that was posted to the main looper, so later calls see a finished
        // init.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 s and idles the main looper every 10 ms, because the answer is posted
     * there from a worker thread. If no callback arrives in time, it fails with "no answer".
     */
    private static void await(Answer answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answer.done);
    }

    private static Answer login() throws InterruptedException {
        Answer answer = new Answer();
        StandAloneSDK.login(answer);
        await(answer);
        return answer;
    }

    /**
     * Returns without waiting, so a caller can act on the server while the pay is still pending.
     * The price of 600 comes back unchanged as the order's money, "600".
     */
    private static Answer pay(String productId) {
        PayInfo info = new PayInfo();
        info.setUserId("u1");
        info.setRoleId("r1");
        info.setRoleName("hero");
        info.setProductId(productId);
        info.setProductName("60 gems");
        info.setPrice(600);
        info.setCoinName("CNY");
        Answer answer = new Answer();
        StandAloneSDK.pay(info, answer);
        return answer;
    }

    /**
     * Rebuilds the signed text: it drops sign, skips empty values, then sorts whole "key=value"
     * strings and joins them with &. For example, {money=600, game_id=g, sign=…} gives
     * "game_id=g&money=600". Note that remove also changes the caller's map.
     */
    private static void assertSignedByGame(Map<String, String> order) throws Exception {
        String sign = order.remove("sign");
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : order.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                pairs.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        Collections.sort(pairs);
        Signature verifier = Signature.getInstance("SHA512withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(String.join("&", pairs).getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
    }

    @Test
    public void appHooksGiveContextAndLoginAskedBeforeInitRunsAfterIt() throws Exception {
        // The application hooks must already have put the application into GlobalData before any
        // SDK call.
        assertSame(RuntimeEnvironment.getApplication(), GlobalData.getContext());
        setChannelParams();
        Answer answer = new Answer();
        StandAloneSDK.login(answer);
        shadowOf(Looper.getMainLooper()).idle();
        // Login asked before init stays pending rather than failing, and is answered only once
        // init completes.
        assertFalse(answer.done);

        StandAloneSDK.init(null);
        await(answer);
        assertEquals(AllInSDKClient.getGameId(), answer.account.getGameId());
        assertTrue(answer.account.getGameId().length() > 0);
    }

    @Test
    public void loginAskedBeforeAFailedInitHearsTheFailure() throws Exception {
        setChannelParams();
        Answer answer = new Answer();
        StandAloneSDK.login(answer);
        shadowOf(Looper.getMainLooper()).idle();
        set(GlobalData.class, "context", null);   // as without the application hooks
        try {
            StandAloneSDK.init("store");
            await(answer);
        } finally {
            GlobalData.setContext(RuntimeEnvironment.getApplication());
        }
        assertEquals(1003, answer.code);
    }

    @Test
    public void loginAnswersAccountThenNoNetworkThenRetryLimit() throws Exception {
        initSdk();
        assertNotNull(login().account.getGameId());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next four logins each answer 1000 and the fifth answers
        // 2002, counted from the state reset in setUp.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 4; i++) {
            assertEquals(1000, login().code);
        }
        assertEquals(2002, login().code);
    }

    @Test
    public void signedOrderLeftUnpaidFails3002() throws Exception {
        initSdk();
        login();
        // The client's billing takes no payment, so the order stays unpaid and the SDK answers
        // 3002.
        Answer answer = pay("gems-unpaid");
        await(answer);
        assertEquals(3002, answer.code);

        // The order is looked up by its product id. Its stored fields must carry the game id from
        // login, the price as money and a valid signature.
        Map<String, String> order = OrderServer.getOrder(OrderServer.findOrder("product_id", "gems-unpaid"));
        assertEquals(AllInSDKClient.getGameId(), order.get("game_id"));
        assertEquals("600", order.get("money"));
        assertSignedByGame(order);
    }

    @Test
    public void orderMarkedPaidFinishesWithItsResult() throws Exception {
        initSdk();
        login();
        Answer answer = pay("gems-paid");
        String orderId = null;
        long end = System.currentTimeMillis() + 10000;
        // The order is created on a worker thread, so this waits until the server knows it. Only
        // then can it be marked paid, and the SDK's finish must report that same order id.
        while (orderId == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            orderId = OrderServer.findOrder("product_id", "gems-paid");
            Thread.sleep(5);
        }
        assertTrue(OrderServer.markPaid(orderId));
        await(answer);
        assertEquals(orderId, answer.result.getOrderId());
    }

    @Test
    public void payBeforeAnyLoginWaitsForStandAloneLoginThenPays() throws Exception {
        // No login has run. The order still carries the game id, so pay first gets through a
        // stand-alone login.
        initSdk();
        Answer answer = pay("gems-first");
        await(answer);
        assertEquals(3002, answer.code);

        Map<String, String> order = OrderServer.getOrder(OrderServer.findOrder("product_id", "gems-first"));
        assertNotNull(AllInSDKClient.getGameId());
        assertEquals(AllInSDKClient.getGameId(), order.get("game_id"));
    }
}
