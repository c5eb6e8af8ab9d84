package com.lorsatix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pritavan.ypp.sdk.SendOutwardSMSActivity;

import java.util.Arrays;

/**
 * Polling step that requeues itself every delayMs until maxAttempts is reached.
 */
public final class ValidationTask implements Runnable {

    public final Handler handler;
    public final int delayMs;
    public final int maxAttempts;
    public final Context context;
    public final SendOutwardSMSActivity activity;

    /**
     * context must be an Activity, because it is cast for the multi-window check.
     */
    public ValidationTask(SendOutwardSMSActivity activity, SendOutwardSMSActivity context, Handler handler, int delayMs, int maxAttempts) {
        this.activity = activity;
        this.context = context;
        this.handler = handler;
        this.delayMs = delayMs;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        //Check if still in multi window mode
        try {
            // Multi-window mode exists from API 24 and counts as an unexpected action. Errors here
            // are ignored so polling still proceeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //Check multi window mode
                if (((Activity) context).isInMultiWindowMode()) {
                    Log.e("isInMultiWindowMode", "true");
                    activity.handleUnexpectedAction();
                } else {
                    Log.e("isInMultiWindowMode", "false");
                }
            }
        } catch (Exception e) {

        }

        //perform the runnable task for SMS status
        try {
            activity.retryCount++;

            handler.postDelayed(this, delayMs);

            // With retryCount starting at 0 and maxAttempts 5, runs 1 to 4 query the SMS status.
            // Run 5 finishes with DB101.
            if (activity.retryCount >= maxAttempts) {

                //Stop sending SMS check status request

                //Remove the runnable task callbacks
                handler.removeCallbacks(activity.timeoutTask);

                //Show the error message

                activity.finishWithResult("error", "Unable to validate SMS, please try again later", "DB101");

            } else {

                //Check if SMS sent or not
                SendOutwardSMSActivity.checkSmsStatus(activity, context, handler);
            }

        } catch (Exception e) {
            // Any other failure stops the timeout task and finishes with DB011 plus the stack
            // trace.
            e.getMessage();
            //Remove the runnable task callbacks
            handler.removeCallbacks(activity.timeoutTask);

            //Catch all, send error result
            activity.finishWithError("Unknown Error - " + e.getMessage(), "DB011", Arrays.toString(e.getStackTrace()));
        }
    }
}
