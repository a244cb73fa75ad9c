/*
 * Real-name state does nothing on entry and leaves only for OnlineState, and only when a gaming
 * status listener is set and reports that anti-addiction is needed.
 */
package com.kwai.opensdk.certification.antiaddiction.state;

import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;

public class RealNameState extends AntiAddictionState {

    public RealNameState(AntiAddictionManager controller) {
        super(controller);
    }

    @Override
    public void transitionTo(AntiAddictionState state) {
        if (state instanceof OnlineState) {
            // Without a listener, or when it answers false, the state stays here.
            if (CertificationManager.getGamingStatusListener() != null
                    && CertificationManager.getGamingStatusListener().needAntiAddiction()) {
                setState(state);
            }
        }
    }

    @Override
    public void enter() {
    }

}
