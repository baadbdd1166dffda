/*
 * Tests when AppLifecycleObserver asks for a library refresh as the app returns to the foreground,
 * using Robolectric and a real DataStore. Each test clears the stored preferences, builds a new
 * repository and observer, and counts calls to onForceRefresh, with onStart called directly to act
 * as a return to the app. The tests show that the first onStart never refreshes. Later starts
 * refresh only when the last sync is stale (90 minutes old here, but not 30) or was never
 * recorded, and only while auto refresh is on.
 */
package com.welsaza.tv

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ProcessLifecycleOwner
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLifecycleObserverTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var observer: AppLifecycleObserver
    private var refreshes = 0

    @Before
    fun setUp() = runBlocking {
        context.dataStore.edit { it.clear() }
        prefs = UserPreferencesRepository(context)
        observer = AppLifecycleObserver(prefs)
        observer.onForceRefresh = { refreshes++ }
    }

    private fun returnToApp() = observer.onStart(ProcessLifecycleOwner.get())

    private fun lastSyncMinutesAgo(minutes: Long) = runBlocking {
        prefs.setLastSyncRefresh(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes))
    }

    @Test
    fun returningAfterAnHourRefreshesButTheColdStartDoesNot() {
        lastSyncMinutesAgo(90)

        returnToApp()
        // The first onStart is the cold start, which does not refresh even though the sync is 90
        // minutes old.
        assertEquals(0, refreshes)
        returnToApp()
        assertEquals(1, refreshes)
    }

    @Test
    fun aRecentSyncOrAutoRefreshTurnedOffSkipsTheRefresh() {
        // This call uses up the cold start, so the checks that follow test only the sync age and
        // the auto-refresh setting.
        returnToApp()
        lastSyncMinutesAgo(30)
        returnToApp()
        assertEquals(0, refreshes)

        lastSyncMinutesAgo(90)
        runBlocking { prefs.setAutoRefreshLibrary(false) }
        returnToApp()
        assertEquals(0, refreshes)
    }

    @Test
    fun neverSyncedCountsAsStale() {
        returnToApp()
        // Nothing has been stored, so this refresh shows that a missing sync time counts as stale.
        returnToApp()
        assertEquals(1, refreshes)
    }
}
