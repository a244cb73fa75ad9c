package com.kwai.opensdk.common;

import android.content.Context;
import android.os.SystemClock;

/**
 * The SDK's clock. Besides the wall clock it keeps one anchored at init that moves with the
 * elapsed real time, so it does not follow changes of the device clock.
 */
public class TimeProvider {

    private static final TimeProvider INSTANCE = new TimeProvider();

    private Context context;
    private long initWallTime;
    private long initElapsed;

    private TimeProvider() {
    }

    public static TimeProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        initWallTime = System.currentTimeMillis();
        initElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * @param anchored true: the time since init by the elapsed clock added to the wall time at
     *                 init (the wall clock before init); false: the wall clock.
     */
    public synchronized long getCurrentTime(boolean anchored) {
        if (anchored && context != null) {
            return initWallTime + (SystemClock.elapsedRealtime() - initElapsed);
        }
        return System.currentTimeMillis();
    }
}
