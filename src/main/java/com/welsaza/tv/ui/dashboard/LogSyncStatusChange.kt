/*
 * Logs each sync status change and, when the status is COMPLETE, calls the view model's
 * onInitialSyncCompleted, but only while hasPerformedInitialFullMetadataScan is false. An ERROR
 * status is only logged as an error, and every other status produces just the debug line.
 */
package com.welsaza.tv.ui.dashboard

import android.util.Log
import androidx.compose.runtime.State
import com.welsaza.tv.data.sync.SyncProgress

fun logSyncStatusChange(
    dashboardViewModel: DashboardViewModel,
    syncProgress: State<SyncProgress>
) {
    Log.d("DashboardScreen", "Sync status changed: ${syncProgress.value.status}. DashboardVM hasPerfInitialScan: ${dashboardViewModel.hasPerformedInitialFullMetadataScan}")
    if (syncProgress.value.status == SyncProgress.SyncStatus.COMPLETE) {
        // Once the flag is set, a repeated COMPLETE value does not call onInitialSyncCompleted
        // again.
        if (!dashboardViewModel.hasPerformedInitialFullMetadataScan) {
            Log.d("DashboardScreen", "Sync complete detected. Triggering DashboardViewModel.onInitialSyncCompleted().")
            dashboardViewModel.onInitialSyncCompleted()
        } else {
            Log.d("DashboardScreen", "Sync complete detected, but initial metadata scan was already performed by this DashboardViewModel instance.")
        }
    } else if (syncProgress.value.status == SyncProgress.SyncStatus.ERROR) {
        Log.e("DashboardScreen", "Sync error detected. Initial metadata scan might not be complete or accurate.")
    }
}
