/*
 * Outcomes of a Premiumize connection check: in progress, connected, expired or not connected.
 */
package com.welsaza.tv.ui.settings

sealed class PremiumizeHealthStatus {
    object Checking : PremiumizeHealthStatus()
    object Connected : PremiumizeHealthStatus()
    object Expired : PremiumizeHealthStatus()
    object NotConnected : PremiumizeHealthStatus()
}
