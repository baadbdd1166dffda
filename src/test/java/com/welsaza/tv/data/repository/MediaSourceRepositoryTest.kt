/*
 * Tests MediaSourceRepository over an in-memory Room database built with every
 * AppDatabaseMigrations entry, together with the DataStore-backed UserPreferencesRepository. setUp
 * clears context.dataStore before building anything, so each test starts with an empty sync queue.
 * Sources are created through the repository's create functions and read back through the
 * enabledSources and allSources flows.
 */
package com.welsaza.tv.data.repository

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaSourceRepositoryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var preferences: UserPreferencesRepository
    private lateinit var repository: MediaSourceRepository

    @Before
    fun setUp() = runBlocking {
        context.dataStore.edit { it.clear() }
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()
        preferences = UserPreferencesRepository(context)
        // Deleting a source also edits the preferences' sync queue, which is why the repository is
        // given preferences alongside the two DAOs.
        repository = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), preferences)
    }

    @After
    fun tearDown() = db.close()

    /**
     * Each create function gives its source a fixed id ("realdebrid", "torbox", "googledrive").
     * Disabling "torbox" removes it from enabledSources but keeps it in allSources.
     */
    @Test
    fun createdSourcesAreListedAndADisabledOneOnlyAmongAll() = runBlocking {
        repository.createRealDebridSource()
        repository.createTorboxSource()
        repository.createGoogleDriveSource()

        assertEquals(setOf("realdebrid", "torbox", "googledrive"), repository.enabledSources.first().map { it.id }.toSet())

        repository.setSourceEnabled("torbox", false)

        assertEquals(setOf("realdebrid", "googledrive"), repository.enabledSources.first().map { it.id }.toSet())
        assertEquals(setOf("realdebrid", "torbox", "googledrive"), repository.allSources.first().map { it.id }.toSet())
    }

    /**
     * "premiumize" is queued twice, once forced, and "alldebrid" once. Deleting "premiumize" must
     * drop both of its entries and leave the "alldebrid" entry equal to SyncRequest("alldebrid").
     */
    @Test
    fun deletingASourceDropsItsPendingSyncsOnly() = runBlocking {
        repository.createPremiumizeSource()
        repository.createAlldebridSource()
        preferences.enqueueSync("premiumize")
        preferences.enqueueSync("premiumize", force = true)
        preferences.enqueueSync("alldebrid")

        repository.deleteSourceInstance("premiumize")

        assertNull(repository.getSourceById("premiumize"))
        assertEquals(listOf("alldebrid"), repository.allSources.first().map { it.id })
        assertEquals(listOf(SyncRequest("alldebrid")), preferences.pendingSyncQueue.first())
    }
}
