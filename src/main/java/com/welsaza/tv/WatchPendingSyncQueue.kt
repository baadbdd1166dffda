package com.welsaza.tv

// ---------------------------------------------------------------------------
// Pending sync queue
// ---------------------------------------------------------------------------
internal suspend fun MainViewModel.watchPendingSyncQueue() {
    // Drain sync queue whenever it becomes non-empty
    userPreferencesRepository.pendingSyncQueue.collect { queue ->
        if (queue.isNotEmpty()) drainSyncQueue()
    }
}
