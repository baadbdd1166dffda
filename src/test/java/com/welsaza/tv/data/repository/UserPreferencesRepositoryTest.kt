/*
 * Checks that values written through UserPreferencesRepository are read back unchanged by its own
 * getters and by the flows built on top of it (LastSyncRefreshFlow, RealDebridClientIdFlow,
 * SubtitleStyleFlow, PendingSyncRequestsFlow). The Preferences DataStore is shared by the whole
 * process, so setUp clears it before building a fresh repository. Each test writes through the
 * repository's suspend setters and then reads the current value with first().
 */
package com.welsaza.tv.data.repository

import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.edit
import com.welsaza.tv.data.model.SubtitlePosition
import com.welsaza.tv.data.model.SubtitleStyle
import com.welsaza.tv.ui.player.SubtitleStyleFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserPreferencesRepositoryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var repository: UserPreferencesRepository

    @Before
    fun setUp() = runBlocking {
        // The DataStore is one per process, so each test starts from an empty store.
        context.dataStore.edit { it.clear() }
        // Built after the clear, so its first reads see an empty store.
        repository = UserPreferencesRepository(context)
    }

    @Test
    fun lastSyncWrittenBySetterIsReadByEveryReader() = runBlocking {
        // Before anything is written, the getter emits null, not 0.
        assertNull(repository.getLastSyncRefresh.first())

        repository.setLastSyncRefresh(1_700_000_000_000L)

        assertEquals(1_700_000_000_000L, repository.getLastSyncRefresh.first())
        // The same value must also come through the derived flow over userPreferencesFlow, so both
        // readers agree.
        assertEquals(1_700_000_000_000L, LastSyncRefreshFlow(repository.userPreferencesFlow, repository).first())
    }

    @Test
    fun realDebridCredentialsAreReadBackAndClearedTogether() = runBlocking {
        repository.saveRealDebridCredentials("key", "refresh", "client", "secret")

        assertEquals("key", repository.getRealDebridApiKey.first())
        assertEquals("refresh", repository.getRealDebridRefreshToken.first())
        assertEquals("client", RealDebridClientIdFlow(repository.userPreferencesFlow, repository).first())
        // Saving a RealDebrid key is enough for the any-account flag to turn true.
        assertTrue(repository.isAnyAccountConnected.first())

        // A later save with null extras keeps the stored refresh token.
        repository.saveRealDebridCredentials("key2", null, null, null)
        // The refresh token from the first save survives a later save whose extras are null.
        assertEquals("refresh", repository.getRealDebridRefreshToken.first())

        // One call clears the key and secret and sets the connected flag to false.
        repository.clearRealdebridData()
        assertNull(repository.getRealDebridApiKey.first())
        assertNull(repository.getRealDebridClientSecret.first())
        assertFalse(repository.getIsRealdebridConnected.first())
    }

    @Test
    fun subtitleStyleSavedByPlayerIsParsedBackByThePlayer() = runBlocking {
        val style = SubtitleStyle(
            fontSize = 28.sp,
            backgroundColor = Color.Black.copy(alpha = 0.75f),
            offsetMs = -250L,
            useYellowText = true,
            position = SubtitlePosition.TOP,
        )

        // The style has a negative offset, a translucent background, yellow text and TOP position,
        // so every field has to survive the save and parse.
        repository.updateSubtitleStyle(style)

        assertEquals(style, SubtitleStyleFlow(repository.getSubtitleStyle).first())
    }

    @Test
    fun pendingSyncQueueRoundTripsFlagsAndDrains() = runBlocking {
        // A request with both flags set, which must come back with both flags.
        repository.enqueueSync("smb-1", force = true, resetOverrides = true)
        repository.setSyncPendingForSource("webdav-2")
        // A repeated call for the same source. After the dequeue below, the queue lists webdav-2
        // exactly once, so this call does not add a duplicate.
        repository.setSyncPendingForSource("webdav-2")

        val expected = setOf(
            SyncRequest("smb-1", force = true, resetOverrides = true),
            SyncRequest("webdav-2"),
        )
        // Compared as sets, so the order of the queue does not matter here.
        assertEquals(expected, repository.pendingSyncQueue.first().toSet())
        assertEquals(expected, repository.PendingSyncRequestsFlow.first().toSet())

        // Dequeuing needs the request with its exact flags, and only that entry goes.
        repository.dequeueSync(SyncRequest("smb-1", force = true, resetOverrides = true))
        assertEquals(listOf(SyncRequest("webdav-2")), repository.pendingSyncQueue.first())

        // Removing by source drops every entry of that source, whatever its flags.
        repository.enqueueSync("webdav-2", force = true)
        repository.removePendingSyncForSource("webdav-2")
        assertTrue(repository.pendingSyncQueue.first().isEmpty())
    }
}
