/*
 * Handles the sent-SMS broadcast for the outward SMS screen. An OK result within the allowed
 * attempt count updates the activity's attempt count and its message-sent and SMS-sent flags, and
 * records the outcome in additional info. Any other result code is only logged.
 */
package com.lorsatix;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pritavan.ypp.sdk.SendOutwardSMSActivity;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;

public final class SmsSentReceiver extends BroadcastReceiver {
    public final SendOutwardSMSActivity activity;

    public SmsSentReceiver(SendOutwardSMSActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Read once for the outer test; the inner test reads the same broadcast's result code
        // again.
        int resultCode = getResultCode();
        Log.d("smsSent", "ResultCode: " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // The count is compared inclusively against the number of virtual numbers: with 2
            // numbers, a count of 2 still passes and 3 is ignored.
            if (SendOutwardSMSActivity.getAttemptCount(activity) <= SendOutwardSMSActivity.getVirtualNumbers(activity).length) {
                // Incremented before the flags are set, so each accepted broadcast raises the
                // count by one.
                SendOutwardSMSActivity.incrementAttemptCount(activity);
                Log.d("SMS", "Permission granted. Message sent.");
                if (getResultCode() == Activity.RESULT_OK) {
                    SendOutwardSMSActivity.setMsgSent(activity, true);
                    int readSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
                    // With READ_SMS declared and granted, sending is confirmed by finding the
                    // message in the sent box. Otherwise the OK broadcast alone counts.
                    if (ConstantMethods.isReadSmsPermissionDeclaredInManifest && readSmsPermission == PackageManager.PERMISSION_GRANTED) {
                        // The SMS-sent flag takes whatever verifySentSms reports, so it can be
                        // false even though the broadcast was OK.
                        SendOutwardSMSActivity.setSmsSent(activity, SendOutwardSMSActivity.verifySentSms(activity));
                        SendOutwardSMSActivity.recordAdditionalInfo(activity, "isSMSSentS", SendOutwardSMSActivity.getSmsSentStatus(activity) + "");
                    } else {
                        SendOutwardSMSActivity.setSmsSent(activity, true);
                        SendOutwardSMSActivity.recordAdditionalInfo(activity, "isSMSSentS", SendOutwardSMSActivity.getSmsSentStatus(activity) + "");
                    }
                } else {
                    SendOutwardSMSActivity.recordAdditionalInfo(activity, "isSMSSentF", "false");
                    SendOutwardSMSActivity.setSmsSent(activity, false);
                    SendOutwardSMSActivity.setMsgSent(activity, false);
                }
                Log.e("isSMSSent", SendOutwardSMSActivity.getSmsSentStatus(activity)+"");
                // Stored as a string, so RESULT_OK is recorded as "-1".
                SendOutwardSMSActivity.setSmsSentResultCode(activity, getResultCode()+"");
                SendOutwardSMSActivity.recordAdditionalInfo(activity, "smsSentResultCode", SendOutwardSMSActivity.getSmsSentResultCode(activity));
            }
        } else {
            // A failed send leaves the attempt count and both flags unchanged.
            Log.e("SMS", "Sending failed. ResultCode: " + resultCode);
        }
    }
}
