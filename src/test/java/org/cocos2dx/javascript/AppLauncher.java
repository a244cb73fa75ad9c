package org.cocos2dx.javascript;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import localserver.PlatformServer;

/**
 * Starts the game: the platform stand-in server, then AppActivity under Robolectric, printing the
 * app's log and what is on screen. Not named *Test, so a plain `mvn test` skips it; run it with
 * `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    static {
        // so the log of the Application's own start reaches stdout too
        System.setProperty("robolectric.logging", "stdout");
    }

    @Test
    public void startApp() {
        ShadowLog.stream = System.out;
        System.out.println("[app] platform server on port " + PlatformServer.start());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
        System.out.println("[app] started " + controller.get().getComponentName().flattenToShortString());
        dump(controller.get().getWindow().getDecorView(), "  ");
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        System.out.println("[app] finished");
    }

    private static void dump(View v, String indent) {
        System.out.println("[app]" + indent + v.getClass().getSimpleName()
                + (v instanceof TextView ? ": " + ((TextView) v).getText() : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
