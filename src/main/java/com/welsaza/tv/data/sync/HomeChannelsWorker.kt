package com.welsaza.tv.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltWorker
class HomeChannelsWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val homeChannelsManager: HomeChannelsManager
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Runs the sync off the main thread. Success is reported whenever the sync returns, and an
     * exception it throws skips Result.success().
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        homeChannelsManager.syncContinueWatchingChannel()
        Result.success()
    }
}
