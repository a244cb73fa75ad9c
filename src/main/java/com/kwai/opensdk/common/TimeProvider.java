package com.kwai.opensdk.common;

import android.content.Context;

/**
 * The SDK's clock: the device's wall clock.
 */
public class TimeProvider {

    private static final TimeProvider INSTANCE = new TimeProvider();

    private TimeProvider() {
    }

    public static TimeProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /**
     * @param anchored every caller asks false; the answer is the wall clock either way.
     */
    public long getCurrentTime(boolean anchored) {
        return System.currentTimeMillis();
    }
}
