/*
 * Handles the outcome of a one-tap authentication for the silent verification screen. It stores
 * the correlation id and status in the activity's additional info, then either starts status
 * polling or records the failure and closes the screen.
 */
package com.lorsatix;

import android.util.Log;

import com.bureau.onetaplogin.models.AuthCallback;
import com.bureau.onetaplogin.models.AuthenticationStatus;
import com.pritavan.ypp.sdk.SlientSMSVerificcationActivity;

public final class OneTapAuthCallback implements AuthCallback {
    public final String correlationId;
    public final int retryDelayMs;
    public final int maxRetries;
    public final SlientSMSVerificcationActivity activity;

    public OneTapAuthCallback(int retryDelayMs, int maxRetries, SlientSMSVerificcationActivity activity,String correlationId) {
        this.activity = activity;
        this.correlationId = correlationId;
        this.retryDelayMs = retryDelayMs;
        this.maxRetries = maxRetries;
    }

    @Override
    public void onResult(AuthenticationStatus status) {
        try {
            // Record the correlation id and authentication status in the additional info
            SlientSMSVerificcationActivity.getAdditionalInfo(activity).put("correlationId", correlationId);
            SlientSMSVerificcationActivity.getAdditionalInfo(activity).put("authenticationStatus", status);

            Log.d("authenticationStatus", status.getMessage());

            // Only a message equal to Completed, ignoring case, starts polling with the delay and
            // retry count given at construction. Any other message is sent as the token status for
            // this correlation id, and the screen ends with DB011.
            if (status.getMessage().equalsIgnoreCase("Completed")) {
                SlientSMSVerificcationActivity.scheduleStatusPoll(retryDelayMs, maxRetries, activity);
            } else {
                SlientSMSVerificcationActivity.updateTokenStatus(activity, correlationId, status.getMessage());
                activity.finishActivity("error", "Mobile Verification Failed", "DB011");
            }
        } catch (Exception e) {
            // Any exception here, including one from a null status, ends the screen with DB011 and
            // the exception message.
            activity.finishActivity("error", Strings.newBuilder("Unknown Error - ").append(e.getMessage()).toString(), "DB011");
        }
    }
}
