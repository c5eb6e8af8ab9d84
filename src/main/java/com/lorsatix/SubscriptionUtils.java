/*
 * Lists the device's active SIM subscriptions. It returns an empty list when READ_PHONE_STATE is
 * not granted or the lookup throws, and otherwise returns what SubscriptionManager reports. The
 * return type is a raw List whose elements are SubscriptionInfo.
 */
package com.lorsatix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionUtils {
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static List getActiveSubscriptions(Context context) {
        // The starting empty list is what callers get on every path that does not reach the
        // lookup.
        List<SubscriptionInfo> simCards = new ArrayList<>();
        // Fetched but not used by the lookup below.
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // No permission request is made; the caller only sees the empty list.
            Log.d("Permission", "Allow Phone state permission");
        } else {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The list comes straight from SubscriptionManager and replaces the empty
                    // default.
                    simCards = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    Log.d("Test", "Current list = " + simCards);
                }
            } catch (Exception e) {
                // An exception keeps the empty default list.
                e.getMessage();
            }
        }
        return simCards;
    }
}
