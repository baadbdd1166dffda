/*
 * Four fixed states for an Alldebrid connection health check, including one for a check in
 * progress.
 */
package com.welsaza.tv.ui.settings

sealed class AlldebridHealthStatus {
    object Checking : AlldebridHealthStatus()
    object Connected : AlldebridHealthStatus()
    object Expired : AlldebridHealthStatus()
    object NotConnected : AlldebridHealthStatus()
}
