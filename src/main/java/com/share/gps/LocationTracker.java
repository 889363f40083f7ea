/*
 * One tracker owns one fused provider client and one callback. startLocationTracking registers
 * that callback with a high-accuracy request, and each result is turned into a LatLng by
 * handleLocationResult and written to SharedPrefManager. stopLocationTracking removes the same
 * callback. Because the callback is built once in the constructor, stop always removes exactly
 * what start registered.
 */
package com.share.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.share.preferences.SharedPrefManager;

/**
 * Location updates from the fused location provider. While tracking, each update is stored as
 * the session location; screens also read fusedLocationClient's last location directly.
 * Callers hold the location permission before using it.
 */
public class LocationTracker {

    /**
     * Updates are asked for every 10 000 ms, but the provider may deliver them as often as every 5
     * 000 ms, the faster bound below.
     */
    private static final long UPDATE_INTERVAL = 10000;

    private static final long FASTEST_UPDATE_INTERVAL = 5000;

    private final FusedLocationProviderClient fusedLocationClient;

    private final SharedPrefManager mSharedPrefManager;

    private final LocationCallback mLocationCallback;

    public LocationTracker(Context context) {
        mSharedPrefManager = new SharedPrefManager(context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the last location of a result is stored, so a result carrying several fixes
                // keeps just the newest one.
                mSharedPrefManager.setLocation(handleLocationResult(locationResult.getLastLocation()));
            }
        };
    }

    public FusedLocationProviderClient getFusedLocationClient() {
        return fusedLocationClient;
    }

    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL);
        // Callbacks run on the main looper, so each preference write happens on the main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
    }

    public void stopLocationTracking() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * @return the coordinates of location
     */
    public LatLng handleLocationResult(Location location) {
        // location must not be null; only latitude and longitude are kept, and accuracy and time
        // are dropped.
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
