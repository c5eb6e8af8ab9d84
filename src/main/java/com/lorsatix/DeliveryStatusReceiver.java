/*
 * Handles the SMS delivery-report broadcast by logging its result code, and unlike the sent-status
 * receiver it stores nothing on the activity.
 */
package com.lorsatix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Only logs the delivery result code. Neither branch changes any state.
 */
public final class DeliveryStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A successful delivery logs as -1, the value of RESULT_OK.
        Log.d("SMS ", "delivered Resultcode : " + getResultCode());
        switch (getResultCode()) {
            case Activity.RESULT_OK:

                break;

            default:

                break;
        }
    }
}
