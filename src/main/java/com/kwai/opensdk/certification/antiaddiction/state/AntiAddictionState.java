/*
 * Base for the anti-addiction states: each subclass filters requested moves in transitionTo and
 * does its timing work in enter. The shared manager keeps the current state and the online flag,
 * and the PlayTimeTracker singleton does the timing.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;
import com.kwai.opensdk.certification.antiaddiction.PlayTimeTracker;

public abstract class AntiAddictionState {

    protected AntiAddictionManager controller;

    public AntiAddictionState(AntiAddictionManager controller) {
        this.controller = controller;
    }

    public abstract void enter();

    public abstract void transitionTo(AntiAddictionState state);

    public boolean isOnline() {
        return controller.isOnline();
    }

    public void setState(AntiAddictionState state) {
        controller.setState(state);
    }

    protected void pauseTiming() {
        PlayTimeTracker.getInstance().pauseTiming();
    }

    protected void endTiming() {
        PlayTimeTracker.getInstance().endTiming();
    }

    /**
     * 恢复时长
     */
    protected void resumeTiming() {
        PlayTimeTracker.getInstance().resumeTiming();
    }

    /**
     * Only this call passes the manager's user id; the pause, resume and end calls take no
     * argument.
     */
    protected void startTiming() {
        PlayTimeTracker.getInstance().startTiming(controller.getUserId());
    }

}
