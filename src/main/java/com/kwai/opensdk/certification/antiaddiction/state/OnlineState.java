/*
 * Online state starts timing with the manager's user id on entry and accepts only moves to
 * play-time, idle or report, dropping any other request.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;

public class OnlineState extends AntiAddictionState {

    public OnlineState(AntiAddictionManager controller) {
        super(controller);
    }

    @Override
    public void transitionTo(AntiAddictionState state) {
        if (state instanceof PlayTimeState || state instanceof IdleState || state instanceof ReportState) {
            setState(state);
        }
    }

    @Override
    public void enter() {
        startTiming();
    }
}
