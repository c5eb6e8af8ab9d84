/*
 * Polls the SMS status for SendOutwardSMSActivity on a Handler until an attempt limit is hit. Each
 * run first checks for multi-window mode and, if set, has the activity check for user toggling;
 * then it schedules the next run and either reports the status or ends the flow.
 */
package com.sms.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pritavan.ypp.sdk.SendOutwardSMSActivity;

/**
 * Repeated status check. Each run reposts itself after intervalMillis and counts its runs in
 * activity.retryCount. Once maxAttempts is reached it ends with DB101.
 */
public final class ValidationPoller implements Runnable {
    /**
     * Typed as Context, but the constructor accepts only a SendOutwardSMSActivity, so the cast to
     * Activity in run holds.
     */
    public final Context context;
    public final Handler handler;
    public final int intervalMillis;
    public final int maxAttempts;
    public final SendOutwardSMSActivity activity;

    public ValidationPoller(SendOutwardSMSActivity activity, SendOutwardSMSActivity context, Handler handler, int intervalMillis, int maxAttempts) {
        this.activity = activity;
        this.context = context;
        this.handler = handler;
        this.intervalMillis = intervalMillis;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        try {
            // isInMultiWindowMode exists from API 24; any exception in this check is ignored so
            // polling goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (((Activity) context).isInMultiWindowMode()) {
                    Log.e("isInMultiWindowMode", "true");
                    this.activity.checkUserToggling();
                } else {
                    Log.e("isInMultiWindowMode", "false");
                }
            }
        } catch (Exception e) {

        }
        try {
            activity.retryCount++;

            // The next run is posted before the limit check. With maxAttempts 3, runs one and two
            // report status and the third finishes with DB101.
            handler.postDelayed(this, intervalMillis);
            int attemptCount = this.activity.retryCount;
            if (attemptCount >= maxAttempts) {

                this.handler.removeCallbacks(activity.timeoutTask);
                this.activity.finishActivity("error", "Unable to validate SMS, please try again later", "DB101");
            } else {

                SendOutwardSMSActivity.reportSmsStatus(activity, context, handler);
            }
        } catch (Exception e) {
            e.getMessage();

            // Any failure here cancels the timeout task and ends the flow with DB011.
            this.handler.removeCallbacks(activity.timeoutTask);
            this.activity.finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }
    }
}
