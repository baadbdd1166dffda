/*
 * Forces metadata enrichment for the whole library, using the user's preferred metadata language,
 * while holding the sync manager's shared mutex. The outcome is reported through the manager's
 * sync progress state: COMPLETE on success, ERROR with the exception message on failure, and only
 * a log line on cancellation. Non-error outcomes go back to IDLE after three seconds, while ERROR
 * stays.
 */
package com.welsaza.tv.data.sync

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class RefreshAllMetadataAction(
    private val syncManager: SyncManager
) {
    suspend operator fun invoke() {
        val mutex = syncManager.syncMutex
        mutex.lock()
        try {
            Log.i("SyncManager", "Starting metadata-only refresh.")
            try {
                val language = syncManager.userPreferencesRepository.getPreferredMetadataLanguage.first()
                syncManager.enrichMissingMetadata(force = true, language = language)
                syncManager._syncProgress.update { it.copy(status = SyncProgress.SyncStatus.COMPLETE) }
            } catch (e: CancellationException) {
                Log.i("SyncManager", "Metadata refresh cancelled.")
            } catch (e: Exception) {
                Log.e("SyncManager", "Metadata refresh error", e)
                syncManager._syncProgress.update { it.copy(status = SyncProgress.SyncStatus.ERROR, errorMessage = e.message) }
            } finally {
                // A non-error status stays visible for a moment before going back to idle.
                if (syncManager._syncProgress.value.status != SyncProgress.SyncStatus.ERROR) {
                    delay(3000)
                    syncManager._syncProgress.update { it.copy(status = SyncProgress.SyncStatus.IDLE) }
                }
            }
        } finally {
            // The lock is released only after the status reset, so anything else waiting on
            // syncMutex also waits out the three-second pause.
            mutex.unlock()
        }
    }
}
