package com.fenvania.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the task every period (ms) on a timer of its own, the first run one period after start.
 */
public class TimeTask {

    private final long period;
    private final TimerTask task;

    public TimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        new Timer(true).schedule(task, period, period);
    }
}
