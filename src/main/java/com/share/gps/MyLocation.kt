package com.share.gps

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * One location fix from the GPS and network providers. The first fix wins; if none arrives within
 * 20 s, the newest last known location of the enabled providers is given, which may be null.
 * Callers hold the location permission before using it.
 */
class MyLocation {

    abstract class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var locationManager: LocationManager
    private lateinit var locationResult: LocationResult
    private var gpsEnabled = false
    private var networkEnabled = false

    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            handler.removeCallbacks(getLastLocation)
            locationManager.removeUpdates(this)
            locationResult.gotLocation(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    private val getLastLocation: Runnable = Runnable {
        locationManager.removeUpdates(locationListener)
        val gpsLocation = if (gpsEnabled) locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null
        val networkLocation = if (networkEnabled) locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) else null
        if (gpsLocation != null && networkLocation != null)
            locationResult.gotLocation(if (gpsLocation.time > networkLocation.time) gpsLocation else networkLocation)
        else
            locationResult.gotLocation(gpsLocation ?: networkLocation)
    }

    /**
     * Returns: false when both providers are off (result is then never called), true otherwise
     */
    @SuppressLint("MissingPermission")
    fun getLocation(context: Context, result: LocationResult): Boolean {
        locationResult = result
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!gpsEnabled && !networkEnabled)
            return false
        if (gpsEnabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener, Looper.getMainLooper())
        if (networkEnabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener, Looper.getMainLooper())
        handler.postDelayed(getLastLocation, 20000)
        return true
    }
}
