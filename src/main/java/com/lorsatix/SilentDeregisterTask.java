/*
 * Deregisters the silent flow's SIM identifier with reason TOGGLING_DETECTED, then ends the screen
 * with DB104; SilentToggleCheckTask posts it 4000 ms after split-screen is seen.
 */
package com.lorsatix;

import com.pritavan.ypp.sdk.SlientSMSVerificcationActivity;

public final class SilentDeregisterTask implements Runnable {
    public final SlientSMSVerificcationActivity activity;

    public SilentDeregisterTask(SlientSMSVerificcationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deRegisterUser(activity.simIdentifier, "TOGGLING_DETECTED");
        activity.finishActivity("error", "Unexpected user action detected, device registration terminated", "DB104");
    }
}
