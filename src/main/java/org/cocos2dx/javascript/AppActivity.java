/*
 * A Cocos2dx game activity that forwards its create, resume, pause and destroy events to AdMgr and
 * AnalyzeMgr, and publishes itself in the static app.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.fenvania.ad.AdMgr;
import com.fenvania.analysis.AnalyzeMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        AdMgr.init();
        AnalyzeMgr.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMgr.onResume(this);
        AnalyzeMgr.onAppResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdMgr.onPause(this);
        AnalyzeMgr.onAppPause();
    }

    @Override
    protected void onDestroy() {
        // The managers are told before super.onDestroy, while the activity is still intact.
        AdMgr.onDestroy(this);
        AnalyzeMgr.onAppQuit();
        super.onDestroy();
    }
}
