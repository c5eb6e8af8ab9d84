/*
 * Takes a one-off location reading as soon as it is constructed. The reading comes from the last
 * known fix of the network provider, then of GPS if the network gave none. The tracker exposes
 * whether any provider is on (canGetLocation) and the coordinates found. Listener updates are
 * registered and then removed in the finally block, and the listener callbacks are empty. So the
 * coordinates come only from getLastKnownLocation and stay 0.0 when neither provider has a cached
 * fix.
 */
package com.lorsatix;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public final class LocationTracker extends Service implements LocationListener {

    /**
     * Cast to Activity when permissions are requested; the constructor only accepts an
     * AppCompatActivity, so the cast holds.
     */
    public final Context context;
    public boolean gpsEnabled = false;
    /**
     * Set true when either provider is enabled, even if no fix is later found.
     */
    public boolean canGetLocation = false;
    /**
     * Stays at the default 0.0 unless a last known location is read.
     */
    public double latitude;
    public double longitude;
    public Location location;
    public LocationManager locationManager;
    public LocationTracker(AppCompatActivity context) {
        this.context = context;
        // The whole reading happens here, so callers can read the fields right after construction.
        fetchLocation();
    }

    @SuppressLint("MissingPermission")
    public final void fetchLocation() {
        try {
            this.locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, nothing is read, canGetLocation stays false and the
            // coordinates stay 0.0.
            if (gpsEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // The permission request is asynchronous with request code 101, and the code
                    // goes on without waiting for the user's answer.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 101);
                    }
                    // Updates every 60000 ms or 10 metres. If no location permission is held, this
                    // throws SecurityException, which the catch absorbs, leaving canGetLocation
                    // true with no coordinates.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000L,
                            10.0F, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled) {
                    // GPS is only consulted when the network provider produced no cached fix, so a
                    // network fix takes precedence.
                    if (location == null) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            }, 101);
                        }
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000L,
                                10.0F, this);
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
                }
            }

        } catch (Exception e) {
            // Exceptions are swallowed; fields keep whatever was set before the failure.
            e.getMessage();
        } finally {
            // Only this one reading is wanted, so the updates requested above are removed.
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }

    }

    /**
     * Left empty, so updates arriving before removeUpdates change nothing.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    public void onProviderEnabled(@NonNull String provider) {

    }


    public void onProviderDisabled(@NonNull String provider) {

    }

}
