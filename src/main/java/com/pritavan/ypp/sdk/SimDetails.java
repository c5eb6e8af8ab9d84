/*
 * Lists the device's active SIM subscriptions, falling back to an empty list when phone-state
 * permission is missing, the platform is older than API 22, or the lookup throws.
 */
package com.pritavan.ypp.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class SimDetails {
    public String SENT_ACTION = "SMS_SENT_ACTION",
            DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

    public List getSimDetails(Context context) {
        // Starts as an empty list so every path that skips the query still returns a non-null
        // list.
        List<SubscriptionInfo> subsInfoList = new ArrayList<>();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The subscription query requires READ_PHONE_STATE, so without it only a debug message is
        // logged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permission", "Allow Phone state permission");

        } else {
            try {
                // SubscriptionManager.from is only available from API 22.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                    subsInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    Log.d("Test", "Current list = " + subsInfoList);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }


        return subsInfoList;
    }
}
