/*
 * Returns the device's active SIM subscriptions, or an empty list when READ_PHONE_STATE is not
 * granted or the lookup throws.
 */
package com.lorsatix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public final class SimInfoUtils {

    /**
     * The list is raw; its elements are the SubscriptionInfo objects returned by
     * SubscriptionManager.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static List getActiveSimList(Context context) {
        List subscriptionInfoList = new ArrayList<>();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permission", "Allow Phone state permission");
        } else {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    //Android API
                    subscriptionInfoList = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    // getActiveSubscriptionInfoList may return null when no subscription is
                    // active, and that null replaces the empty list and is returned as it is.
                    Log.d("Test", "Current list = " + subscriptionInfoList);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // A missing permission also yields an empty list, so an empty result does not tell a
        // missing grant apart from having no active SIM.
        return subscriptionInfoList;
    }
}
