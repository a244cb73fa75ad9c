/*
 * Turns activity lifecycle callbacks into app-level foreground and background events. A count of
 * started-but-not-stopped activities decides when the app crosses between the two, and each
 * crossing is pushed to registered listeners with a start mode or the time spent in foreground.
 * The most recently resumed activity is kept for getCurrentActivity until the app goes to
 * background. All of this state lives in one lazily built singleton.
 */
package com.kwai.opensdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.opensdk.common.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通过 Activity 生命周期回调跟踪应用前后台状态
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance;

    /**
     * Called with isForeground true, a start mode of 1, 2 or 3, zero duration and the starting
     * activity; or with false, mode 0, the milliseconds since the last foreground start and a null
     * activity.
     */
    public interface ForegroundListener {
        void onForegroundChanged(boolean isForeground, int startMode, long foregroundDurationInMills, Activity topActivity);
    }

    private int foregroundCount = 0;
    /**
     * Set on the first foreground and never cleared, so it marks that the process has been in
     * foreground before, not that it is now.
     */
    private boolean foreground = false;
    private long foregroundStartTime;
    /**
     * Set when any activity is created from saved state and cleared at the next foreground switch,
     * so it only affects the start mode of that switch.
     */
    private boolean restored = false;
    private CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Activity activity;


    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.log("AppForegroundStatusTracker ", "onActivityCreated activity=" + activity.getClass().getSimpleName());
        if (savedInstanceState != null) {
            restored = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onForeground(activity);
        Logger.log("AppForegroundStatusTracker ", "onActivityStarted activity=" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.log("AppForegroundStatusTracker ", "onActivityResumed activity=" + activity.getClass().getSimpleName());
        this.activity = activity;
        Logger.log("AppForegroundStatusTracker ", " setActivityResumed" + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.log("AppForegroundStatusTracker ", "onActivityPaused activity=" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onBackground();
        Logger.log("AppForegroundStatusTracker ", "onActivityStopped activity=" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.log("AppForegroundStatusTracker ", "onActivitySaveInstanceState activity=" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log("AppForegroundStatusTracker ", "onActivityDestroyed activity=" + activity.getClass().getSimpleName());
    }

    private void onForeground(Activity activity) {
        int current = foregroundCount;
        foregroundCount++;
        // 前台；
        if (current == 0) {
            // Mode 1 is a first foreground, 3 is a first foreground after restoring saved state,
            // and 2 is any later return. For example, the second time the count goes from 0 to 1,
            // foreground is already true, so the mode is 2 even if restored was set.
            int startMode = 1;
            if (!foreground && restored) {
                startMode = 3;
            }
            if (foreground) {
                startMode = 2;
            }
            foreground = true;
            restored = false;
            foregroundStartTime = System.currentTimeMillis();
            Logger.log("AppForegroundStatusTracker ", "app is foreground. start mode=" + startMode);
            for (ForegroundListener listener : listeners) {
                listener.onForegroundChanged(true, startMode, 0, activity);
            }
        }
        Logger.log("AppForegroundStatusTracker ", "app is foreground.");
    }

    private void onBackground() {
        // The count never drops below zero, yet a stop while it is already zero still reports
        // background again.
        if (foregroundCount > 0) {
            foregroundCount--;
        }

        if (foregroundCount == 0) {
            activity = null;
            long durationInMills = System.currentTimeMillis() - foregroundStartTime;
            Logger.log("AppForegroundStatusTracker ", "app is background. foregroundDurationInMills=" + durationInMills);
            for (ForegroundListener listener : listeners) {
                listener.onForegroundChanged(false, 0, durationInMills, null);
            }
        }
    }

    public void addListener(ForegroundListener listener) {
        // Duplicates are ignored, so one listener is told at most once per change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public Activity getCurrentActivity() {
        return activity;
    }
}
