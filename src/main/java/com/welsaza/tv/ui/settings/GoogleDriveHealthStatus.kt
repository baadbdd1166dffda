/*
 * Mirrors the Dropbox health states one for one, as four objects under a sealed parent.
 */
package com.welsaza.tv.ui.settings

/** Google Drive connection-health display state. */
sealed class GoogleDriveHealthStatus {
    object Checking     : GoogleDriveHealthStatus()
    object NotConnected : GoogleDriveHealthStatus()
    object Connected    : GoogleDriveHealthStatus()
    object Expired      : GoogleDriveHealthStatus()
}
