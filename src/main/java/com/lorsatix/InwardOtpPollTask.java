/*
 * Drives a repeating OTP check for the inward SMS screen on the activity's own handler. Each tick
 * changes the shared retryCount and queues the next tick. Once maxAttempts is reached, the tick
 * ends the flow. Before that, ticks after the fourth read the inbox for the OTP.
 */
package com.lorsatix;

import com.pritavan.ypp.sdk.InwardSMSActivity;

/**
 * Polling tick on the activity's handler. retryCount counts ticks, and the task re-posts itself
 * each run.
 */
public final class InwardOtpPollTask implements Runnable {
    public final int pollIntervalMs;
    public final int maxAttempts;
    public final InwardSMSActivity activity;

    public InwardOtpPollTask(InwardSMSActivity activity, int pollIntervalMs, int maxAttempts) {
        this.activity = activity;
        this.pollIntervalMs = pollIntervalMs;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        try {
            activity.retryCount++;
            // The next tick is queued before the limit test, so it is already scheduled on the
            // tick that finishes the activity.
            activity.handler.postDelayed(this, pollIntervalMs);
            if (activity.retryCount >= maxAttempts) {
                activity.handler.removeCallbacks(activity.timeoutRunnable);
                activity.finishActivity("error", "Unable to validate SMS, please try again later", "DB101");
            } else if (activity.retryCount > 4) {
                InwardSMSActivity.readInboxOtp(activity);
            }

        } catch (Exception e) {
            e.getMessage();
            // Any exception cancels the activity's timeout runnable and ends the flow with DB011
            // plus the exception message.
            activity.handler.removeCallbacks(activity.timeoutRunnable);
            activity.finishActivity("error", Strings.newBuilder("Unknown Error - ").append(e.getMessage()).toString(), "DB011");
           
        }
    }
}
