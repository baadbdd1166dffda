package com.welsaza.tv

import com.welsaza.tv.data.repository.UserPreferencesRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job SY2: back in the app after Home, a library last synced over an hour ago syncs again (the process lifecycle the manifest's initializer starts). */
@RunWith(HostRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ReturnToAppTest {

    @Test
    fun returningAfterAnHourSyncsTheLibrary() {
        val prefs = UserPreferencesRepository(RuntimeEnvironment.getApplication())
        val controller = TvScreen.launch()
        // Home: the app goes to the background; an hour and a half passes.
        controller.pause().stop()
        TvScreen.settle(1_000)
        val ninetyMinutesAgo = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(90)
        runBlocking { prefs.setLastSyncRefresh(ninetyMinutesAgo) }

        controller.restart().resume()
        TvScreen.settle(3_000)
        assertTrue(runBlocking { prefs.getLastSyncRefresh.first()!! } > ninetyMinutesAgo)
    }
}
