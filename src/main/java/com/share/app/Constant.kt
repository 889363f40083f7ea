package com.share.app

object Constant {

    /**
     * Request codes of runtime permission requests, matched in onRequestPermissionsResult.
     */
    object RequestPermission {
        const val GPSEnabling = 1001
    }
}
