package com.kwai.opensdk.page;

import android.app.Activity;
import android.content.Intent;

import com.kwai.opensdk.common.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Puts a page on screen: RouterActivity is started for result from the page's activity (the
 * router's own activity when the page has none), with the page's EXTRA_CODE as request code, and
 * takes the page when it is created.
 */
public class ActivityRouter {

    private static ActivityRouter instance;
    private static BasePage pendingPage;

    private final WeakReference<Activity> activityRef;

    private ActivityRouter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static ActivityRouter getInstance() {
        return instance;
    }

    public static synchronized ActivityRouter create(Activity activity) {
        instance = new ActivityRouter(activity);
        return instance;
    }

    public void show(BasePage page) {
        Activity caller = page.getActivity() != null ? page.getActivity() : activityRef.get();
        if (caller == null || caller.isFinishing()) {
            Logger.e("ActivityRouter", "no activity to show the page from");
            return;
        }
        synchronized (ActivityRouter.class) {
            pendingPage = page;
        }
        int requestCode = page.intent != null ? page.intent.getIntExtra("EXTRA_CODE", 0) : 0;
        caller.startActivityForResult(new Intent(caller, RouterActivity.class), requestCode);
    }

    static synchronized BasePage takePage() {
        BasePage page = pendingPage;
        pendingPage = null;
        return page;
    }
}
