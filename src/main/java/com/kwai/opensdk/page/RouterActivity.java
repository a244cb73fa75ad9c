/*
 * Hosts the single page parked in ActivityRouter. onCreate claims it, attaches itself as the
 * page's activity, shows its view and calls onShow, and later results, back presses and
 * destruction are forwarded to it.
 */
package com.kwai.opensdk.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the page ActivityRouter shows, hands it the results of what it starts, and ends with the
 * page's result.
 */
public class RouterActivity extends Activity {

    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = ActivityRouter.takePage();
        // Nothing is parked, e.g. a recreated activity after takePage already cleared the page, so
        // there is nothing to show.
        if (page == null) {
            finish();
            return;
        }
        page.attach(this);
        setContentView(page.getView());
        page.onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so the page sets this activity's result and finishes it.
        if (page != null) {
            page.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page != null) {
            // Marks the page hidden so late background results are dropped.
            page.isShowing = false;
            page.onDestroy();
            page = null;
        }
    }
}
