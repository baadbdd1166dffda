/*
 * Decides, each time the app's process comes back to the foreground, whether to ask for a library
 * refresh. The first onStart is ignored. Later ones read the auto-refresh setting and the last
 * sync time from the preferences repository, and call onForceRefresh when that sync is older than
 * the threshold. onForceRefresh does nothing until other code assigns it.
 */
package com.welsaza.tv

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welsaza.tv.data.repository.UserPreferencesRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

private const val TAG = "AppLifecycleObserver"

/** Re-refresh the library on background-return if the last sync was more than 1 hour ago. */
private const val REFRESH_THRESHOLD_MINUTES = 60L
/**
 * Works out to 3,600,000 ms.
 */
private val REFRESH_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(REFRESH_THRESHOLD_MINUTES)

@Singleton
class AppLifecycleObserver @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
) : DefaultLifecycleObserver {

    /** Invoked when a stale-sync refresh should be triggered. */
    var onForceRefresh: () -> Unit = {}

    /** True until the first lifecycle start event fires during a cold start. */
    private var isFirstStart = true

    override fun onStart(owner: LifecycleOwner) {
        // The flag is never reset, so each instance skips only its first onStart; as a singleton,
        // that is once per process.
        if (isFirstStart) {
            Log.d(TAG, "App fresh start. Postponing initial refresh to let UI stabilize.")
            isFirstStart = false
            return
        }

        // runBlocking holds the thread that called onStart until the first emitted value arrives.
        val autoRefreshEnabled = runBlocking { userPreferencesRepository.getAutoRefreshLibrary.first() }
        if (!autoRefreshEnabled) {
            Log.d(TAG, "Auto-refresh disabled — skipping background-return sync.")
            return
        }

        val lastSync = runBlocking { userPreferencesRepository.getLastSyncRefresh.first() }
        // A null last sync becomes Long.MAX_VALUE, so a library that has never synced always
        // passes the threshold check; a sync 90 minutes ago gives 5,400,000 ms, which also
        // triggers.
        val elapsed = if (lastSync != null) System.currentTimeMillis() - lastSync else Long.MAX_VALUE

        // The comparison is strict, so exactly 60 minutes elapsed does not refresh.
        if (elapsed > REFRESH_THRESHOLD_MS) {
            val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed)
            Log.d(TAG, "Last sync was $minutes min ago — triggering refresh.")
            onForceRefresh()
        } else {
            val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed)
            Log.d(TAG, "Last sync was $minutes min ago — no refresh needed.")
        }
    }
}
