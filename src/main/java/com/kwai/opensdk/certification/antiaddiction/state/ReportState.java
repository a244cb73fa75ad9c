/*
 * Report state ends timing on entry, and the only move it accepts is to OnlineState, whose enter
 * starts timing.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;

public class ReportState extends AntiAddictionState {

    public ReportState(AntiAddictionManager controller) {
        super(controller);
    }

    @Override
    public void transitionTo(AntiAddictionState state) {
        if (state instanceof OnlineState) {
            setState(state);
        }
    }

    @Override
    public void enter() {
        endTiming();
    }

}
