/*
 * Receives the broadcast for an outgoing SMS and records on the activity whether it went out,
 * along with the broadcast's result code. The msgSent flag follows the result code alone, while
 * smsSent can also be confirmed by checking sent messages when READ_SMS is both declared and
 * granted. RegistrationCallback later reads smsSent to decide success.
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

public final class SentStatusReceiver extends BroadcastReceiver {

    public final SendOutwardSMSActivity activity;

    public SentStatusReceiver(SendOutwardSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SMS ", "sent Resultcode : " + getResultCode());
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                SendOutwardSMSActivity.setMsgSent(activity, true);

                int hasReadSMSPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
                // Both conditions are needed; if either the manifest flag or the runtime grant is
                // missing, smsSent is set to true on the send result alone.
                if (ConstantMethods.isReadSmsPermissionDeclaredInManifest && hasReadSMSPermission == PackageManager.PERMISSION_GRANTED) {
                    //automatically verify
                    SendOutwardSMSActivity.setSmsSent(activity, SendOutwardSMSActivity.checkSentMessages(activity));
                } else {
                    //force verify
                    SendOutwardSMSActivity.setSmsSent(activity, true);
                }
                break;

            default:
                // Any result code other than RESULT_OK clears both flags.
                SendOutwardSMSActivity.setSmsSent(activity, false);
                SendOutwardSMSActivity.setMsgSent(activity, false);

                break;
        }
        String log = SendOutwardSMSActivity.isSmsSent(activity) + "";
        String resultcode = getResultCode() + "";
        Log.e("isSMSSent", log);
        // The result code is stored as text, so RESULT_OK (-1) is saved as "-1".
        SendOutwardSMSActivity.setSmsSentResultCode(activity, resultcode);
    }
}
