/*
 * Gathers location before loading SIM details on the outward SMS screen. Empty deviceId or
 * packageName ends the flow with DB011. If a provider is on, the tracker's coordinates are copied
 * to the activity. If no provider is on, only the lite customer service with no coordinates yet is
 * refused.
 */
package com.lorsatix;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.pritavan.ypp.sdk.SendOutwardSMSActivity;

public final class SendOutwardLocationTask implements Runnable {
    public final SendOutwardSMSActivity activity;

    public SendOutwardLocationTask(SendOutwardSMSActivity activity) {
        this.activity = activity;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void run() {
        // A null deviceId or packageName makes equals throw, and nothing in run catches it.
        if (!activity.deviceId.equals("")) {
            if (!activity.packageName.equals("")) {
                LocationTracker locationTracker = new LocationTracker(activity);
                // True whenever a provider is enabled, so coordinates may still be 0.0 when no
                // cached fix existed.
                if (locationTracker.canGetLocation) {
                    if (locationTracker.location != null)
                        locationTracker.latitude = locationTracker.location.getLatitude();
                    activity.latitude = locationTracker.latitude;
                    if (locationTracker.location != null)
                        locationTracker.longitude = locationTracker.location.getLongitude();
                    activity.longitude = locationTracker.longitude;
                    activity.loadSimDetails(activity);
                } else {
                    // With providers off, only CREATE_YPP_CUSTOMER_LITE with both activity
                    // coordinates at 0.0 is refused with DB137. Other services, or a lite request
                    // that already holds a coordinate, still load SIM details. A missing
                    // servicename extra throws here.
                    if (activity.getIntent().getStringExtra("servicename").equals("CREATE_YPP_CUSTOMER_LITE") && activity.latitude == 0.0 && activity.longitude == 0.0) {
                        activity.finishActivity("error", "GPS is not enabled.", "DB137");
                    } else {
                        activity.loadSimDetails(activity);
                    }
                    Log.i("LocationStatus", "OFF ");
                }
            } else {
                activity.finishActivity("error", "Unknown Error", "DB011");
            }
        } else {
            activity.finishActivity("error", "Unknown Error", "DB011");
        }
    }
}
