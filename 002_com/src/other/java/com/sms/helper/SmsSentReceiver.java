/*
 * Reads the result code of a broadcast about an outgoing SMS and records the outcome in
 * SendOutwardSMSActivity through its static helpers. On RESULT_OK, while the activity's attempt
 * count is within the number of virtual mobile numbers, it counts the attempt, marks the message
 * sent and sets the sent flag. That flag comes from verifySentSms when READ_SMS is both declared
 * and granted, and is simply true otherwise. The flag and the result code are also stored as
 * additional info; any other result code is only logged.
 */
package com.sms.helper;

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
    /**
     * The activity whose state this receiver updates.
     */
    public final SendOutwardSMSActivity activity;

    public SmsSentReceiver(SendOutwardSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int resultCode = getResultCode();
        Log.d("smsSent", "ResultCode: " + resultCode);

        if (resultCode == Activity.RESULT_OK) {

            // The count may equal the number of virtual numbers: with 2 numbers a count of 2 still
            // passes and becomes 3, after which further OK broadcasts are ignored.
            if (SendOutwardSMSActivity.getAttemptCount(activity) <= SendOutwardSMSActivity.getVirtualMobileNumbers(activity).length) {
                SendOutwardSMSActivity.incrementAttemptCount(activity);

                Log.d("SMS", "Permission granted. Message sent.");
                if (getResultCode() == Activity.RESULT_OK) {
                    SendOutwardSMSActivity.setMessageSent(activity, true);

                    int readSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);

                    // verifySentSms is used only when the manifest declares READ_SMS and it is
                    // granted; otherwise RESULT_OK alone is taken as success.
                    if (ConstantMethods.isReadSmsPermissionDeclaredInManifest && readSmsPermission == PackageManager.PERMISSION_GRANTED) {
                        SendOutwardSMSActivity.setSmsSent(activity, SendOutwardSMSActivity.verifySentSms(activity));

                        SendOutwardSMSActivity.putAdditionalInfoFor(activity, "isSMSSentS", SendOutwardSMSActivity.isSmsSent(activity) + "");
                    } else {
                        SendOutwardSMSActivity.setSmsSent(activity, true);

                        SendOutwardSMSActivity.putAdditionalInfoFor(activity, "isSMSSentS", SendOutwardSMSActivity.isSmsSent(activity) + "");
                    }
                } else {
                    SendOutwardSMSActivity.putAdditionalInfoFor(activity, "isSMSSentF", "false");
                    SendOutwardSMSActivity.setSmsSent(activity, false);
                    SendOutwardSMSActivity.setMessageSent(activity, false);
                }

                Log.e("isSMSSent", SendOutwardSMSActivity.isSmsSent(activity) + "");

                // The code is stored as a string, for example "-1" for RESULT_OK.
                SendOutwardSMSActivity.setSentResultCode(activity, getResultCode() + "");
                SendOutwardSMSActivity.putAdditionalInfoFor(activity, "smsSentResultCode", SendOutwardSMSActivity.getSentResultCode(activity));
            }
        } else {
            Log.e("SMS", "Sending failed. ResultCode: " + resultCode);
        }
    }
}
