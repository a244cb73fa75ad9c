/*
 * Play-time state pauses timing on entry; from here the only accepted moves are back to StartState
 * or on to ReportState, and other requests are ignored.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;

public class PlayTimeState extends AntiAddictionState {

    public PlayTimeState(AntiAddictionManager controller) {
        super(controller);
    }

    @Override
    public void transitionTo(AntiAddictionState state) {
        if (state instanceof StartState || state instanceof ReportState) {
            setState(state);
        }
    }

    @Override
    public void enter() {
        pauseTiming();
    }
}
