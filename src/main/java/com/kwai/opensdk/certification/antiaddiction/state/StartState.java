/*
 * Start state resumes timing on entry when the manager reports being online, and otherwise
 * switches straight to IdleState, whose enter pauses timing. It accepts moves to play-time, idle
 * or report.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;

public class StartState extends AntiAddictionState {

    public StartState(AntiAddictionManager controller) {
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
        if (isOnline()) {
            resumeTiming();
        } else {
            setState(new IdleState(controller));
        }
    }

}
