/*
 * Four fixed states a TorBox health check moves between, as singleton objects.
 */
package com.welsaza.tv.ui.settings

sealed class TorboxHealthStatus {
    object Checking : TorboxHealthStatus()
    object Connected : TorboxHealthStatus()
    object Expired : TorboxHealthStatus()
    object NotConnected : TorboxHealthStatus()
}
