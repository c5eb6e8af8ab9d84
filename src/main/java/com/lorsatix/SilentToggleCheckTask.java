/*
 * Polls SMS status for the silent verification screen, with a split-screen guard in front. Each
 * run first tests the activity's context for multi-window mode, and if it is on, deregistration
 * starts and this run returns without queuing another. Otherwise it changes the shared retryCount,
 * queues itself again on the given handler, and either checks status or stops at maxAttempts.
 */
package com.lorsatix;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pritavan.ypp.sdk.SlientSMSVerificcationActivity;

public final class SilentToggleCheckTask implements Runnable {
    public final Handler handler;
    public final int pollIntervalMs;
    public final int maxAttempts;
    public final SlientSMSVerificcationActivity activity;

    public SilentToggleCheckTask(SlientSMSVerificcationActivity activity, Handler handler, int pollIntervalMs, int maxAttempts) {
        this.activity = activity;
        this.handler = handler;
        this.pollIntervalMs = pollIntervalMs;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        try {
            // isInMultiWindowMode exists from API 24, so older devices skip the guard.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (activity.activityContext.isInMultiWindowMode()) {
                    Log.e("isInMultiWindowMode", "true");
                    // With a non-empty extraInfo, deregistration happens at once. Otherwise it is
                    // deferred 4000 ms on the main looper. Either way, polling stops here.
                    if (!activity.extraInfo.equals("")) {
                        activity.deRegisterUser(activity.simIdentifier, "TOGGLING_DETECTED");
                        activity.finishActivity("error", "Unexpected user action detected, device registration terminated", "DB104");
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new SilentDeregisterTask(activity), 4 * 1000);
                    }
                    return;

                } else {
                    Log.e("isInMultiWindowMode", "false");
                }
            }
        } catch (Exception e) {
        }
        try {
            activity.retryCount++;
            // Queued before the limit test, so the next run is already pending on every path
            // below.
            handler.postDelayed(this, pollIntervalMs);
            // With maxAttempts 6, runs 1 to 5 check status and run 6 ends with DB101.
            if (activity.retryCount >= maxAttempts) {
                // Cancels the activity's pollTask before finishing; the failure path below does
                // the same.
                handler.removeCallbacks(activity.pollTask);
                activity.finishActivity("error", "Unable to validate SMS, please try again later", "DB101");
            } else {
                SlientSMSVerificcationActivity.checkSmsStatus(activity, activity.activityContext, handler);
            }

        } catch (Exception e) {
            e.getMessage();
            handler.removeCallbacks(activity.pollTask);
            // Any exception while counting or checking ends the flow with DB011 and the exception
            // message.
            activity.finishActivity("error", Strings.newBuilder("Unknown Error - ").append(e.getMessage()).toString(), "DB011");
        }
    }
}
