package com.welsaza.tv

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "MainViewModel"

// A sync older than this is considered stale.
private val SYNC_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(60L)

class MainViewModel(
    private val authManager: DropboxAuthManager,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    suspend fun isSyncStale(): Boolean {
        val lastSync = userPreferencesRepository.getLastSyncTime()
        // Strictly greater, so exactly 60 minutes after the last sync is not yet stale.
        return System.currentTimeMillis() - lastSync > SYNC_THRESHOLD_MS
    }

    fun triggerSync(sourceInstanceId: String) {
        viewModelScope.launch {
            // The work is launched, so triggerSync returns before the enqueue finishes.
            userPreferencesRepository.enqueueSync(sourceInstanceId)
        }
    }

    // The callback runs in viewModelScope on the main thread, and any exception becomes (false,
    // message), where the message may be null.
    fun tryFinishOAuthFromRedirect(uri: Uri, callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                // Redirect handling runs on IO, and execution resumes on the main thread
                // afterward.
                val success = withContext(Dispatchers.IO) {
                    authManager.tryFinishFromRedirect(uri)
                }
                if (success) {
                    handleSuccessfulAuth()
                    callback(true, null)
                } else {
                    callback(false, "OAuth failed")
                }
            } catch (e: Exception) {
                callback(false, e.message)
            }
        }
    }

    private fun handleSuccessfulAuth() {
        Log.d(TAG, "Authentication completed")
    }
}
