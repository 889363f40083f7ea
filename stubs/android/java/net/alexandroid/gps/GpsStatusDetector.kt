// Stand-in for net.alexandroid.gps GpsStatusDetector (not served by any registry here): reports whether GPS is on, opening the location settings when it is off.
package net.alexandroid.gps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

// activity must implement GpsStatusDetectorCallBack and pass its onActivityResult to checkOnActivityResult.
class GpsStatusDetector(private val activity: Activity) {

    interface GpsStatusDetectorCallBack {
        fun onGpsSettingStatus(enabled: Boolean)
        fun onGpsAlertCanceledByUser()
    }

    private val callBack = activity as GpsStatusDetectorCallBack

    fun checkGpsStatus() {
        if (gpsOn()) callBack.onGpsSettingStatus(true)
        else activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE)
    }

    // The settings screen always returns RESULT_CANCELED, so the provider is read again instead.
    fun checkOnActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode != REQUEST_CODE) return
        if (gpsOn()) callBack.onGpsSettingStatus(true) else callBack.onGpsAlertCanceledByUser()
    }

    private fun gpsOn() = (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)

    private companion object {
        const val REQUEST_CODE = 7001
    }
}
