/*
 * Schedules an hourly background job that refreshes the continue-watching home-screen channel, and
 * defines the worker WorkManager runs for it, which hands the sync to HomeChannelsManager on the
 * IO dispatcher.
 */
package com.welsaza.tv.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal const val HOME_CHANNELS_PERIODIC_WORK_NAME = "home-channels-periodic"

/** Keeps the home-screen channel current while the app is closed; an existing schedule is kept. */
internal fun scheduleHomeChannelsRefresh(workManager: WorkManager) {
    val request = PeriodicWorkRequestBuilder<HomeChannelsWorker>(1, TimeUnit.HOURS).build()
    workManager.enqueueUniquePeriodicWork(HOME_CHANNELS_PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
}

/**
 * Built through Hilt's assisted injection: WorkManager supplies the context and parameters, and
 * the dependency graph supplies the manager.
 */
@HiltWorker
class HomeChannelsWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val homeChannelsManager: HomeChannelsManager
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Reports success once the sync returns; nothing here inspects its outcome or asks for a
     * retry.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        homeChannelsManager.syncContinueWatchingChannel()
        Result.success()
    }
}
