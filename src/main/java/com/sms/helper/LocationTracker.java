/*
 * Takes one location reading as soon as it is constructed, preferring the network provider's last
 * known fix and falling back to GPS. It takes a SendOutwardSMSActivity and uses it as its context
 * for system services, permission prompts and toasts. The result lands in location, latitude and
 * longitude, while gpsEnabled and locationAvailable record which providers were on. A missing
 * location permission triggers a prompt, but the reading goes on without waiting for the answer.
 */
package com.sms.helper;

import android.Manifest;
import android.annotation.SuppressLint;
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

public final class LocationTracker extends Service implements LocationListener {
    /**
     * Must be an Activity because requestPermissions casts it.
     */
    public final Context context;
    /**
     * locationAvailable becomes true when either provider is enabled, even if no fix is then
     * found.
     */
    public boolean gpsEnabled = false;
    public boolean locationAvailable = false;
    public LocationManager locationManager;
    public Location location;
    /**
     * Both stay 0.0 when no last known location was found.
     */
    public double latitude;
    public double longitude;

    public LocationTracker(SendOutwardSMSActivity activity) {
        this.context = activity;
        this.startLocationUpdates();
    }

    @SuppressLint({"MissingPermission"})
    public final void startLocationUpdates() {
        try {
            this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);

            this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is read and locationAvailable stays false.
            if (gpsEnabled || networkEnabled) {
                this.locationAvailable = true;
                if (networkEnabled) {
                    if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 101; the user's answer goes to the activity's
                        // onRequestPermissionsResult, not to this class.
                        ActivityCompat.requestPermissions((Activity)this.context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                    }

                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10.0F, this);
                    Log.d("Network", "Network");
                    LocationManager manager = this.locationManager;
                    if (manager != null) {
                        // location is assigned even when the result is null, which is what lets
                        // the GPS branch below run.
                        Location lastKnown = this.location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastKnown != null) {
                            this.latitude = this.location.getLatitude();
                            this.longitude = this.location.getLongitude();
                        }
                    }
                }

                // Fall back to GPS only when the network provider gave no location
                if (gpsEnabled && this.location == null) {
                    if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity)this.context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                    }

                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10.0F, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    LocationManager manager = this.locationManager;
                    if (manager != null) {
                        Location lastKnown = this.location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastKnown != null) {
                            this.latitude = this.location.getLatitude();
                            this.longitude = this.location.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            // Only this one reading is wanted, so the updates requested above are removed.
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(this);
            }
        }

    }

    /**
     * Updates are removed right after the reading, so later fixes are not stored.
     */
    public void onLocationChanged(Location newLocation) {
    }

    public void onProviderEnabled(String provider) {
        // Shows the provider name briefly.
        Toast.makeText(this.context, provider, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the provider name, like onProviderEnabled.
     */
    public void onProviderDisabled(String provider) {
        Toast.makeText(this.context, provider, Toast.LENGTH_SHORT).show();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

}
