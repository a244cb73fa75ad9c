/*
 * Idle state pauses play timing on entry and lets the machine move on only to identity check or
 * report; requests for any other state are ignored.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;

public class IdleState extends AntiAddictionState {

    public IdleState(AntiAddictionManager controller) {
        super(controller);
    }

    @Override
    public void transitionTo(AntiAddictionState state) {
        if (state instanceof IdentityCheckState || state instanceof ReportState) {
            setState(state);
        }
    }

    @Override
    public void enter() {
        pauseTiming();
    }
}
