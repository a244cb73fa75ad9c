package com.kwai.opensdk.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvania.R;
import com.kwai.opensdk.IBindListener;
import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The game, its SDK listeners and the steps a user takes through the login page. */
public class LoginTestSupport {

    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile GameToken last;
    public IKwaiAPI api;
    public Activity game;
    public final Application app = RuntimeEnvironment.getApplication();

    private final ILoginListener login = new ILoginListener() {
        public void onSuccess(GameToken t) { last = t; events.add("success"); }
        public void onSwitchAccount(GameToken t) { last = t; events.add("switch"); }
        public void onFail(int code, String msg) { events.add("fail:" + code); }
    };
    private final IBindListener bind = new IBindListener() {
        public void onSuccess() { events.add("bind"); }
        public void onFail(int code, String msg) { events.add("bindfail:" + code); }
    };

    public LoginTestSupport() {
        PlatformServer.start();
        api = KwaiAPIFactory.createKwaiAPI();
        api.logoff(); // the login state is static: start logged out
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(() -> { while (shadowOf(app).getNextStartedActivity() != null); return true; });
        api.registerLoginListener(login);
        api.registerBindListener(bind);
    }

    public void release() {
        settle();
        api.unRegisterLoginListener(login);
        api.unReigsterBindListener(bind);
    }

    /** Runs main-thread work until the condition holds; background work runs on real threads. */
    public void await(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out; events " + events);
    }

    /**
     * Waits for the SDK's background work (AsyncTask) to end, so none of it lands later. A task
     * handed to a pool thread that has not yet begun it counts as neither active nor queued, so a
     * marker queued behind the serial tasks must run first.
     */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AtomicBoolean marker = new AtomicBoolean();
        AsyncTask.execute(() -> marker.set(true));
        await(() -> marker.get() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void awaitEvent(String event) {
        await(() -> events.contains(event));
    }

    /** The next activity started of this type (others started meanwhile are passed over). */
    public Intent next(Class<?> type) {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** The page's H5 login: the authorize page redirects to the result address with a code. */
    public void playH5(Activity page, String code) {
        Intent request = next(KwaiWebViewActivity.class);
        assertEquals(KwaiWebViewActivity.REQUEST_CODE_LOGIN, request.getIntExtra("extra_request_code", 0));
        KwaiWebViewActivity web = Robolectric.buildActivity(KwaiWebViewActivity.class, request).setup().get();
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "com.fenvania://login/result?code=" + code);
        shadowOf(page).receiveResult(request, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /** A token the server issued for this code, cached as the SDK would. */
    public GameToken cached(String code, boolean tourist) {
        GameToken token = KwaiAccountApi.login(app, KwaiAPIFactory.getAppId(), code, tourist, false).getToken();
        KwaiAPIFactory.onGetGameToken(token);
        return token;
    }
}
