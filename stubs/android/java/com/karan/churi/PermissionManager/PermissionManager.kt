// Stand-in for com.karan.churi PermissionManager (not served by any registry here): requests the manifest's dangerous permissions not yet granted.
package com.karan.churi.PermissionManager

import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class PermissionManager {

    // Returns true when every dangerous permission the app declares is already granted.
    fun checkAndRequestPermissions(activity: Activity): Boolean {
        val pm = activity.packageManager
        val requested = pm.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            ?: return true
        val missing = requested.filter {
            val info = try {
                pm.getPermissionInfo(it, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            info != null && (info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS &&
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        return missing.isEmpty()
    }

    private companion object {
        const val REQUEST_CODE = 1212
    }
}
