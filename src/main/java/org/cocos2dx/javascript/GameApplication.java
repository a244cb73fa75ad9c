/*
 * Forwards the application's lifecycle events to StandAloneSDK and initializes KwaiAPIFactory when
 * the process is created.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.standalone.StandAloneSDK;

public class GameApplication extends Application {

    private static final String KWAI_APP_ID = "YOUR_KWAI_APP_ID";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, so the base context is already attached when StandAloneSDK receives
        // it.
        StandAloneSDK.onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StandAloneSDK.onAppCreate(this);
        // Runs after StandAloneSDK.onAppCreate and passes the app id constant.
        KwaiAPIFactory.init(this, KWAI_APP_ID, true, true /* debug build */, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StandAloneSDK.onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        StandAloneSDK.onAppTerminate();
    }
}
