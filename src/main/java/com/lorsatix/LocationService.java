/*
 * Takes a single location reading for the SMS activity when constructed. It checks which providers
 * are enabled, uses the network provider's last known fix, and falls back to GPS only if that gave
 * none, then copies the coordinates into public fields. The update requests are removed in the
 * finally block, so the listener callbacks are not what supplies the reading. Although it extends
 * Service, it gets the activity as its context through the constructor, and onBind returns null.
 */
package com.lorsatix;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pritavan.ypp.sdk.SendOutwardSMSActivity;

public final class LocationService extends Service implements LocationListener {

    /**
     * These keep their defaults (false, null, 0.0) when no provider is enabled or no fix is found,
     * so callers should check location for null rather than trust a latitude of 0.0.
     */
    public boolean isGPSEnabled = false;
    public boolean canGetLocation = false;
    public Location location;
    public double latitude;
    public double longitude;

    public final Context mContext;
    public LocationManager locationManager;

    /**
     * initLocation casts this context to Activity when asking for permissions, so it must be the
     * activity passed here.
     */
    public LocationService(SendOutwardSMSActivity sendOutwardSMSActivity) {
        mContext = sendOutwardSMSActivity;
        initLocation();
    }

    public void initLocation() {
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);

            isGPSEnabled = locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);


            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            // canGetLocation only says a provider is enabled, not that a fix was obtained.
            if (isGPSEnabled || isNetworkEnabled) {
                canGetLocation = true;
            }


            if (isNetworkEnabled) {

                // Permissions are requested with code 101 only when neither fine nor coarse
                // location is granted; the answer arrives later through the activity, so this
                // method does not wait for it.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);

                }
                // The arguments are a minimum interval of 1000 * 60 = 60000 ms and a minimum
                // distance of 10 metres between updates.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 1000 * 60, 10,
                        this);
                Log.d("Network", "Network");
                if (locationManager != null) {
                    // getLastKnownLocation returns null when the provider has no cached fix, which
                    // leaves latitude and longitude unchanged and lets the GPS branch below run.
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }

            }


            // GPS is only queried when the network provider gave no fix
            if (isGPSEnabled && location == null) {

                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);

                }
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000 * 60, 10,
                        this);
                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception skips the remaining lookups and leaves the fields with whatever was
            // read before it, while the finally block still removes the updates.
            e.getMessage();
        } finally {
            // Only this one reading is wanted, so the updates requested above are removed.
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Provider enable and disable events show the provider name in a short toast, and they can
        // only arrive while this listener is registered.
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

}
