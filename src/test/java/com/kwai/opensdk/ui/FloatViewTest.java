/*
 * Robolectric tests check when IKwaiAPI shows the floating button in an activity, where it is
 * placed, its red dot, its click, and its removal by hide and logoff. A login is simulated by
 * storing a game token, running a refresh login and creating KwaiHandlerActivity from the intent
 * that login started. After that, showFloatView returns true only when it actually adds a button.
 * The button is found by its view id in the game activity. Because login state and the button are
 * static, setUp logs off first and idles so each test starts with neither.
 */
package com.kwai.opensdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvania.R;
import com.fenvania.kwai.KwaiHandlerActivity;
import com.kwai.opensdk.FloatViewInitLocation;
import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.certification.UserCertificationActivity;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.login.GameLoginRequest;
import com.kwai.opensdk.pay.activity.GatewayPayActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private IKwaiAPI api;
    /**
     * A fresh AppActivity for each test; button() and dot() look up views in its window.
     */
    private Activity game;

    @Before
    public void setUp() {
        api = KwaiAPIFactory.createKwaiAPI();
        api.logoff(); // login state and the button are static: start logged out with none
        idle();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs tasks posted to the main looper; after logoff or login, the button changes only
        // once this has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() {
        // the SDK's refresh login: token kept, answer handed to KwaiHandlerActivity
        KwaiAPIFactory.onGetGameToken(new GameToken("g1", "t1", "s1", false, false, false));
        new GameLoginRequest().startRefresh(game, KwaiAPIFactory.getGameToken());
        // Creating the handler activity delivers the login answer, and idling finishes it. If
        // isLogin is still false after this, every show in the test is refused.
        Robolectric.buildActivity(KwaiHandlerActivity.class, shadowOf(game).getNextStartedActivity()).create();
        idle();
        assertTrue(KwaiAPIFactory.isLogin());
    }

    private View button() {
        return game.findViewById(R.id.kwai_float_view);
    }

    private View dot() {
        return game.findViewById(R.id.kwai_float_red_dot);
    }

    @Test
    public void showsOnceAtStartPlaceHidesAndLogoffReleases() {
        login();
        api.setFloatViewInitLocation(FloatViewInitLocation.RIGHT_BOTTOM);
        assertTrue(api.showFloatView(game));
        // A second show on an activity that already has the button adds nothing and returns false.
        assertFalse(api.showFloatView(game));
        // RIGHT_BOTTOM becomes right|bottom gravity in the button's FrameLayout params.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM,
                ((FrameLayout.LayoutParams) button().getLayoutParams()).gravity);

        // Hide removes the view, so a later show adds it again and returns true.
        api.hideFloatView(game);
        assertNull(button());
        assertTrue(api.showFloatView(game));
        assertNotNull(button());

        api.logoff();
        idle();
        // Logoff removes the button from the activity and clears the manager's static reference.
        assertNull(button());
        assertNull(FloatViewManager.floatView);
    }

    @Test
    public void refusedWhenNotLoggedInOrOnSdkPages() {
        KwaiAPIFactory.onGetGameToken(new GameToken("g1", "t1", "s1", false, false, false));
        assertFalse(api.showFloatView(game)); // a kept token alone is no login
        login();
        // The SDK's own pages refuse the button even when logged in. These activities are only
        // built, never created.
        assertFalse(api.showFloatView(Robolectric.buildActivity(KwaiWebViewActivity.class).get()));
        assertFalse(api.showFloatView(Robolectric.buildActivity(GatewayPayActivity.class).get()));
        assertFalse(api.showFloatView(Robolectric.buildActivity(UserCertificationActivity.class).get()));
        assertNull(button());
        assertNull(FloatViewManager.floatView);
    }

    @Test
    public void buttonLeftOnClosedActivityLetsNextOneShow() {
        login();
        api.showFloatView(game);
        // The finished activity still holds its button, yet the next activity must get one of its
        // own.
        game.finish();
        Activity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(api.showFloatView(next));
        assertNotNull(next.findViewById(R.id.kwai_float_view));
    }

    @Test
    public void redDotFollowsStatusAlsoOnShowingButton() {
        login();
        // A status set before show applies when the button appears, and later changes update the
        // dot at once, using GONE rather than INVISIBLE.
        api.setFloatViewRedIconStatus(true);
        api.showFloatView(game);
        assertEquals(View.VISIBLE, dot().getVisibility());
        api.setFloatViewRedIconStatus(false);
        assertEquals(View.GONE, dot().getVisibility());
        api.setFloatViewRedIconStatus(true);
        assertEquals(View.VISIBLE, dot().getVisibility());
    }

    @Test
    public void clickOpensUserCenter() {
        login();
        api.showFloatView(game);
        button().performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), next.getComponent().getClassName());
        // 0 is the fallback, so a missing extra fails this check unless the user-center code is
        // itself 0.
        assertEquals(KwaiWebViewActivity.REQUEST_CODE_USER_CENTER,
                next.getIntExtra(KwaiWebViewActivity.EXTRA_REQUEST_CODE, 0));
    }
}
