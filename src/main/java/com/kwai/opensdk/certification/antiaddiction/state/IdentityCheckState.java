/*
 * Identity-check state resumes timing on entry when a network is up, and otherwise hands over to
 * PlayTimeState; it accepts moves only to play-time, idle or report.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;
import com.kwai.opensdk.common.util.NetworkUtils;

public class IdentityCheckState extends AntiAddictionState {

    public IdentityCheckState(AntiAddictionManager controller) {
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

        // Missing active network info is taken as offline, so the state switches to PlayTimeState
        // rather than resuming.
        if (NetworkUtils.getActiveNetworkInfo(CertificationManager.getContext()) == null) {
            setState(new PlayTimeState(controller));
        } else {
            resumeTiming();
        }
    }


}
