package com.kwai.opensdk.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A screen shown by ActivityRouter. It is built with the caller's activity and, once shown, lives
 * in a RouterActivity: getActivity() then answers that host, which receives the results of the
 * activities the page starts. close() ends the page and hands its result to the caller.
 */
public abstract class BasePage {

    private Activity activity;
    final Intent intent;
    public boolean isShowing;
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData;

    public BasePage(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public abstract View getView();

    public Activity getActivity() {
        return activity;
    }

    void attach(Activity host) {
        activity = host;
        isShowing = true;
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void readIntent(Intent intent) {
    }

    /**
     * Called once the page is on screen in its host.
     */
    protected void onShow() {
    }

    /**
     * The result the caller receives when the page ends.
     */
    protected void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Ends the page: its host finishes with the page's result.
     */
    public void close() {
        isShowing = false;
        if (activity instanceof RouterActivity && !activity.isFinishing()) {
            activity.setResult(resultCode, resultData);
            activity.finish();
        }
    }

    public void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
