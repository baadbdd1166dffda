package com.welsaza.tv.data.sync

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.common.util.concurrent.Futures
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.source.trakt.TraktEventLogger
import com.welsaza.tv.source.trakt.TraktRepository
import com.welsaza.tv.source.trakt.TraktStandIn
import com.welsaza.tv.source.trakt.connectTrakt
import com.welsaza.tv.source.trakt.traktApi
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class TraktHistoryImportWorkerTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var standIn: TraktStandIn
    private lateinit var db: AppDatabase
    private lateinit var prefs: UserPreferencesRepository

    @Before
    fun setUp() = runBlocking {
        standIn = TraktStandIn()
        context.dataStore.edit { it.clear() }
        prefs = UserPreferencesRepository(context)
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()
        // Raw SQL fills every required column of source "src", which the SMB file in the first
        // test refers to.
        sql("INSERT INTO source_instance (id, sourceType, createdAt, updatedAt, lastConnectionStatus, isEnabled, trustSelfSignedCerts, includeSavedLinks) VALUES ('src', 'SMB', 0, 0, 'UNKNOWN', 1, 0, 0)")
        // User u1, the id passed to the worker as input.
        sql("INSERT INTO user (id, displayName, isAdmin, createdAt, updatedAt) VALUES ('u1', 'u1', 1, 0, 0)")
    }

    @After
    fun tearDown() {
        db.close()
        standIn.close()
    }

    private fun sql(statement: String) = db.openHelper.writableDatabase.execSQL(statement)

    private suspend fun item(type: MediaItemType, title: String, tmdbId: Long? = null, parentId: Long? = null,
                             season: Int? = null, episode: Int? = null, runtimeMinutes: Int? = null): Long {
        val id = db.mediaItemDao().insert(MediaItem(type = type, parentId = parentId, seasonNumber = season, episodeNumber = episode))
        db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = title, tmdbId = tmdbId, runtimeMinutes = runtimeMinutes))
        return id
    }

    /**
     * Built directly rather than by WorkManager, so doWork() runs in the test and its Result can
     * be compared.
     */
    private fun worker(userId: String): TraktHistoryImportWorker {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), traktHistoryImportData(userId), emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
        )
        // The same traktApi() helper that connectTrakt is called with.
        val api = traktApi()
        return TraktHistoryImportWorker(
            context, params, TraktRepository(api, prefs, TraktEventLogger(context)), db.mediaItemDao(),
            db.mediaFileDao(), db.mediaMetadataV2Dao(), db.mediaUserStateDao(), prefs, TraktEventLogger(context),
        )
    }

    /**
     * Null when no watch-state row exists for u1 and the item.
     */
    private suspend fun state(itemId: Long) = db.mediaUserStateDao().getByUserAndItem("u1", itemId)

    @Test
    fun importMarksWatchedItemsAndResumePositions() = runBlocking {
        // The movies and the show carry TMDB ids 603, 604 and 1396. Episodes carry only parent,
        // season and episode.
        val matrix = item(MediaItemType.MOVIE, "The Matrix", tmdbId = 603)
        val reloaded = item(MediaItemType.MOVIE, "The Matrix Reloaded", tmdbId = 604)
        // File duration 8,280,000 ms (138 min). The Reloaded metadata has no runtime.
        db.mediaFileDao().insert(
            MediaFile(mediaItemId = reloaded, sourceInstanceId = "src", path = "/m/r.mkv", pathLower = "/m/r.mkv",
                filename = "r.mkv", source = MediaSource.SMB, durationMs = 8_280_000),
        )
        val show = item(MediaItemType.SHOW, "Breaking Bad", tmdbId = 1396)
        val pilot = item(MediaItemType.EPISODE, "Pilot", parentId = show, season = 1, episode = 1)
        // Only this episode has a runtime, 48 min.
        val second = item(MediaItemType.EPISODE, "Cat's in the Bag...", parentId = show, season = 1, episode = 2, runtimeMinutes = 48)
        // This episode is expected to get no state row.
        val third = item(MediaItemType.EPISODE, "...And the Bag's in the River", parentId = show, season = 1, episode = 3)
        // Connecting first stores the credentials the worker needs.
        connectTrakt(standIn, traktApi(), prefs)

        assertEquals(ListenableWorker.Result.success(), worker("u1").doWork())

        with(state(matrix)!!) {
            assertTrue(isCompleted)
            assertEquals(1, playCount)
            // The play time is taken from the imported history.
            assertEquals(Instant.parse("2024-01-15T10:30:00.000Z").toEpochMilli(), lastPlayedAt)
        }
        assertTrue(state(pilot)!!.isCompleted)
        // 42.5 % of the file's 138 min; 25 % of the episode's 48 min runtime.
        with(state(reloaded)!!) {
            assertFalse(isCompleted)
            // 42.5 % of 8,280,000 ms is 3,519,000 ms.
            assertEquals(3_519_000L, resumePositionMs)
        }
        // 48 min is 2,880,000 ms, and 25 % of that is 720,000 ms.
        assertEquals(720_000L, state(second)!!.resumePositionMs)
        assertNull(state(third))
        // A successful import stores its import time.
        assertNotNull(prefs.getTraktHistoryImportedAt.first())
    }

    @Test
    fun newerLocalPlayIsKept() = runBlocking {
        val show = item(MediaItemType.SHOW, "Breaking Bad", tmdbId = 1396)
        val pilot = item(MediaItemType.EPISODE, "Pilot", parentId = show, season = 1, episode = 1)
        val second = item(MediaItemType.EPISODE, "Cat's in the Bag...", parentId = show, season = 1, episode = 2, runtimeMinutes = 48)
        // Local plays are dated 2024-06-01.
        val later = Instant.parse("2024-06-01T00:00:00Z").toEpochMilli()
        for (id in listOf(pilot, second)) {
            // Both episodes start with a local state at 60,000 ms and not completed.
            db.mediaUserStateDao().insert(MediaUserState(userId = "u1", mediaItemId = id, resumePositionMs = 60_000, lastPlayedAt = later))
        }
        connectTrakt(standIn, traktApi(), prefs)

        assertEquals(ListenableWorker.Result.success(), worker("u1").doWork())

        for (id in listOf(pilot, second)) {
            with(state(id)!!) {
                // After the import, the pilot is still not completed and the second episode keeps
                // 60,000 instead of 720,000.
                assertFalse(isCompleted)
                assertEquals(60_000L, resumePositionMs)
            }
        }
    }

    @Test
    fun withoutTraktTheImportIsRetriedAndWritesNothing() = runBlocking {
        val matrix = item(MediaItemType.MOVIE, "The Matrix", tmdbId = 603)

        // Without connectTrakt the worker asks for a retry and writes no state.
        assertEquals(ListenableWorker.Result.retry(), worker("u1").doWork())
        assertNull(state(matrix))
    }

    @Test
    fun periodicImportIsScheduledOnceUnderItsNameAndCancelled() {
        // WorkManager is process-wide, so it is initialized only if needed. Here it gets a real
        // single-thread executor.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        val workManager = WorkManager.getInstance(context)
        fun scheduled() = workManager.getWorkInfosForUniqueWork(TRAKT_HISTORY_PERIODIC_WORK_NAME).get()

        // A second call, even for another user, must keep the work already scheduled, shown by the
        // matching id below.
        scheduleTraktPeriodicHistorySync(workManager, "u1")
        val first = scheduled().single()
        scheduleTraktPeriodicHistorySync(workManager, "u2")

        with(scheduled().single()) {
            assertEquals(first.id, id)
            // The repeat interval is six hours, and the work has not finished.
            assertEquals(TimeUnit.HOURS.toMillis(6), periodicityInfo!!.repeatIntervalMillis)
            assertFalse(state.isFinished)
        }
        // Cancelling by the unique name leaves the single work in state CANCELLED.
        cancelTraktPeriodicHistorySync(workManager)
        assertEquals(WorkInfo.State.CANCELLED, scheduled().single().state)
    }
}
