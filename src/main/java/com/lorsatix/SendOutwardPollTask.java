/*
 * Polls SMS status for the outward SMS screen. Each run first ends the flow if the screen is in
 * split-screen. Otherwise it changes the activity's shared retryCount, queues the next run on the
 * given handler, and either checks status or stops at maxAttempts.
 */
package com.lorsatix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pritavan.ypp.sdk.SendOutwardSMSActivity;

public final class SendOutwardPollTask implements Runnable {
    /**
     * Cast to Activity for the split-screen check; the constructor only accepts a
     * SendOutwardSMSActivity, so the cast holds.
     */
    public final Context context;
    public final Handler handler;
    public final int pollIntervalMs;
    public final int maxAttempts;
    public final SendOutwardSMSActivity activity;

    public SendOutwardPollTask(SendOutwardSMSActivity activity, SendOutwardSMSActivity context, Handler handler, int pollIntervalMs, int maxAttempts) {
        this.activity = activity;
        this.context = context;
        this.handler = handler;
        this.pollIntervalMs = pollIntervalMs;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
		try {
            // isInMultiWindowMode exists from API 24. Split-screen ends the flow and polling, and
            // exceptions from this check are ignored so polling still runs.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (((Activity) context).isInMultiWindowMode()) {
                    Log.e("isInMultiWindowMode", "true");
                    activity.terminateOnToggle();
                    // Returning here skips the rescheduling below, so no further runs are queued.
                    return;
                } else {
                    Log.e("isInMultiWindowMode", "false");
                }
            }
        } catch (Exception e) {
        }
		
		
        try {
            activity.retryCount++;
            // The next run is queued before the limit test.
            handler.postDelayed(this, pollIntervalMs);
            // With maxAttempts 5, runs 1 to 4 each check status and run 5 ends with DB101. Unlike
            // the inward task, every run before the limit checks.
            if (activity.retryCount >= maxAttempts) {
                // Only the activity's timeout runnable is cancelled here; this task was already
                // queued again above.
                handler.removeCallbacks(activity.timeoutRunnable);
                activity.finishActivity("error", "Unable to validate SMS, please try again later", "DB101");
            } else {
                SendOutwardSMSActivity.checkSmsStatus(activity, context, handler);
            }

        } catch (Exception e) {
            e.getMessage();
            // Any exception during counting or checking cancels the timeout and ends with DB011
            // plus the message.
            handler.removeCallbacks(activity.timeoutRunnable);
            activity.finishActivity("error", Strings.newBuilder("Unknown Error - ").append(e.getMessage()).toString(), "DB011");
        }
    }
}
