package com.welsaza.tv

// ---------------------------------------------------------------------------
// App launch: auth check and initial sync
// ---------------------------------------------------------------------------
internal suspend fun MainViewModel.launchInitialSync() {
    // Delegates entirely; any launch-time ordering lives in checkAuthAndTriggerInitialSync.
    checkAuthAndTriggerInitialSync()
}
