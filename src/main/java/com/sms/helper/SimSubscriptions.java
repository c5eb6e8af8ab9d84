/*
 * Returns the device's active SIM subscriptions from SubscriptionManager. It returns an empty list
 * when READ_PHONE_STATE is not granted, when the API level is below 22, or when the lookup throws.
 * The platform's list is returned without a null check; DeRegisterUserActivity.getSimDetails
 * handles null with DB116.
 */
package com.sms.helper;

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

public final class SimSubscriptions {
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static List getActiveSubscriptions(Context context) {

        // Starts empty so each path that skips the lookup returns an empty list rather than null.
        List subscriptions = new ArrayList<>();

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permission", "Allow Phone state permission");
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);

                    subscriptions = mSubscriptionManager.getActiveSubscriptionInfoList();

                    Log.d("Test", "Current list = " + subscriptions);


                }
            } catch (Exception ex) {
                // A failed lookup is swallowed and the empty list is returned.
                ex.getMessage();
            }
        }
        return subscriptions;
    }
}
