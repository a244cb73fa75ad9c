/*
 * start first checks that a current game token exists. If it does, start opens the login page in
 * bind mode through the shared ActivityRouter on the UI thread. If it doesn't, start skips the
 * page and answers at once with -1003. sendResult packs a code and message into a BindResponse
 * with the command set, then starts the host app's KwaiHandlerActivity with it as an intent.
 */
package com.kwai.opensdk.bind;

import android.app.Activity;
import android.content.Intent;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.util.ThreadUtil;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.login.LoginIntentHandler;
import com.kwai.opensdk.page.ActivityRouter;

/**
 * Binds the current game account (a tourist one) to a platform account: the login page in bind
 * mode. The outcome reaches the bind listeners through <package>.kwai.KwaiHandlerActivity
 * ("kwai.bind.success").
 */
public class BindLauncher {

    public static void start(final Activity activity, final KwaiLoginType loginType) {
        if (KwaiAPIFactory.getGameToken() == null) {
            sendResult(activity, -1003, "game token is null");
            return;
        }
        // Building and showing the page is view work, so it runs on the UI thread whatever thread
        // start is called on.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(LoginIntentHandler.EXTRA_BIND, true);
                if (loginType != null) {
                    // The type travels as its ordinal, so reordering KwaiLoginType changes what
                    // the page reads. A null type adds no extra.
                    intent.putExtra("EXTRA_CODE_LOGIN_V2_TYPE", loginType.ordinal());
                }
                LoginIntentHandler page = new LoginIntentHandler(activity, intent);
                ActivityRouter router = ActivityRouter.getInstance();
                // Reuses the existing router if there is one, otherwise creates one bound to this
                // activity.
                if (router == null) {
                    router = ActivityRouter.create(activity);
                }
                router.show(page);
            }
        });
    }

    /**
     * Code 1 is success.
     */
    public static void sendResult(Activity activity, int errorCode, String errorMsg) {
        BindResponse response = new BindResponse();
        response.setErrorCode(errorCode);
        response.setErrorMsg(errorMsg);
        response.setCommand("kwai.bind.success");
        Intent answer = new Intent();
        // The class name is built from the host's package: package com.fenvania gives
        // com.fenvania.kwai.KwaiHandlerActivity. So the host must declare that activity under that
        // name.
        answer.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        response.writeToIntent(answer);
        activity.startActivity(answer);
    }
}
