/*
 * Runs as a WorkManager job: Hilt injects the HomeChannelsManager, and WorkManager supplies the
 * context and parameters. Each run does the sync on an IO thread and then reports the outcome.
 */
package com.welsaza.tv.data

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A background worker that syncs the "Continue Watching" channel on the Android TV Home screen.
 */
@HiltWorker
class HomeChannelsWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val homeChannelsManager: HomeChannelsManager
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        homeChannelsManager.syncContinueWatchingChannel()

        // Success is returned once the sync call returns; an exception from the sync instead
        // propagates out of doWork.
        Result.success()
    }
}
