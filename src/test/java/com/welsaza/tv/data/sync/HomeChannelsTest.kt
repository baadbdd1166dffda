/*
 * Tests HomeChannelsManager's publishing to the Android TV provider and the periodic refresh
 * worker. setUp clears the shared DataStore, builds an in-memory database with user u1, and waits
 * until the session reports a current user before creating the manager. Each test seeds items with
 * item() and resume(), then calls syncContinueWatchingChannel() or the worker. It reads back the
 * rows the manager inserted into the provider's channel, preview-program and Watch Next tables
 * from Robolectric's shadow content resolver. The cases cover in-progress items published to both
 * the channel and Watch Next, the fallback to recently added items when nothing is in progress,
 * and the hourly unique schedule.
 */
package com.welsaza.tv.data.sync

import android.app.Application
import android.content.ContentValues
import android.media.tv.TvContract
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
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeChannelsTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Passed to the session and the manager for their coroutines. It is cancelled in tearDown,
     * before the database is closed, so no work runs against a closed database.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var db: AppDatabase
    private lateinit var manager: HomeChannelsManager

    @Before
    fun setUp() = runBlocking {
        // The DataStore is process-wide, so it is emptied here.
        context.dataStore.edit { it.clear() }
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()
        // Raw SQL adds the admin user u1, the only user the session can pick and the userId that
        // resume() rows use.
        sql("INSERT INTO user (id, displayName, isAdmin, createdAt, updatedAt) VALUES ('u1', 'Ann', 1, 0, 0)")
        val prefs = UserPreferencesRepository(context)
        val session = UserSessionRepository(UserRepository(db.userDao(), db.userSettingsDao()), prefs, scope)
        // Suspends until the session emits a non-null user, so the manager is created only once a
        // current user exists.
        session.currentUser.first { it != null }
        manager = HomeChannelsManager(context, db.mediaItemDao(), db.mediaUserStateDao(), session, scope)
    }

    @After
    fun tearDown() {
        scope.cancel()
        db.close()
    }

    /**
     * The varargs are handed to execSQL as an array and bound to the "?" placeholders in order.
     */
    private fun sql(statement: String, vararg args: Any?) = db.openHelper.writableDatabase.execSQL(statement, args)

    private suspend fun item(type: MediaItemType, title: String, parentId: Long? = null, season: Int? = null,
                             episode: Int? = null, poster: String? = null): Long {
        // Each item gets a metadata row holding its title and optional poster, which is what the
        // published programs read back.
        val id = db.mediaItemDao().insert(MediaItem(type = type, parentId = parentId, seasonNumber = season, episodeNumber = episode))
        db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = title, remotePosterUrl = poster))
        return id
    }

    /**
     * Writes a watch-state row for u1: position and duration as given, lastPlayedAt 1000,
     * playCount 1, and not completed, favourite or hidden.
     */
    private fun resume(itemId: Long, positionMs: Long, durationMs: Long) = sql(
        "INSERT INTO media_user_state (userId, mediaItemId, updatedAt, resumePositionMs, durationMs, lastPlayedAt, playCount, isCompleted, isFavourite, isHidden, hiddenFromContinueWatching, subtitlesEnabled, subtitleOffsetMs) VALUES ('u1', ?, 0, ?, ?, 1000, 1, 0, 0, 0, 0, 0, 0)",
        itemId, positionMs, durationMs,
    )

    /** The rows the app wrote to the TV provider, by table. */
    private fun written(table: android.net.Uri): List<ContentValues> =
        shadowOf(context.contentResolver).insertStatements.filter { it.uri == table }.map { it.contentValues }

    @Test
    fun continueWatchingIsPublishedAsPreviewChannelAndWatchNext() = runBlocking {
        // Only the movie has a poster, so only its program is checked for poster art.
        val movie = item(MediaItemType.MOVIE, "Heat", poster = "https://image.tmdb.org/t/p/w500/heat.jpg")
        val show = item(MediaItemType.SHOW, "Dark")
        // Episode 2 of season 1 under the show item, used below for the composed title.
        val episode = item(MediaItemType.EPISODE, "Secrets", parentId = show, season = 1, episode = 2)
        // Movie at 600,000 of 6,000,000 ms (10 %). Episode at 120,000 of 3,000,000 ms (4 %).
        resume(movie, 600_000, 6_000_000)
        resume(episode, 120_000, 3_000_000)

        manager.syncContinueWatchingChannel()

        // Exactly one channel row must have been inserted.
        val channel = written(TvContract.Channels.CONTENT_URI).single()
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE))
        assertEquals("Continue watching", channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        assertEquals("welsaza://dashboard", channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI))

        val programs = written(TvContract.PreviewPrograms.CONTENT_URI)
        // The episode's program is titled by its show plus a zero-padded code: show "Dark", season
        // 1, episode 2 gives "Dark · S01E02". The episode's own title "Secrets" is not used.
        assertEquals(setOf("Heat", "Dark · S01E02"), programs.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) }.toSet())
        val heat = programs.single { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) == "Heat" }
        // The deep link carries the item's database id.
        assertEquals("welsaza://details/$movie", heat.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI))
        assertEquals("https://image.tmdb.org/t/p/w500/heat.jpg", heat.getAsString(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI))
        assertEquals(TvContract.PreviewPrograms.TYPE_MOVIE, heat.getAsInteger(TvContract.PreviewPrograms.COLUMN_TYPE))
        // The channel id comes from the program row and is used to find the delete on that
        // channel's program URI.
        val channelId = heat.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID)
        // The channel's old programs are cleared before the new ones go in.
        assertTrue(shadowOf(context.contentResolver).deleteStatements.any { it.uri == TvContract.buildPreviewProgramsUriForChannel(channelId) })

        // Watch Next rows are keyed by internal provider id, which holds the item id as a string.
        val watchNext = written(TvContract.WatchNextPrograms.CONTENT_URI).associateBy {
            it.getAsString(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
        }
        assertEquals(setOf("$movie", "$episode"), watchNext.keys)
        with(watchNext.getValue("$movie")) {
            assertEquals(TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE, getAsInteger(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE))
            // Position and duration are copied from the resume row unchanged.
            assertEquals(600_000, getAsInteger(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
            assertEquals(6_000_000, getAsInteger(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS))
        }
        with(watchNext.getValue("$episode")) {
            assertEquals(TvContract.WatchNextPrograms.TYPE_TV_EPISODE, getAsInteger(TvContract.WatchNextPrograms.COLUMN_TYPE))
            // The episode number is written as text, "2".
            assertEquals("2", getAsString(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER))
        }
    }

    @Test
    fun withNothingInProgressTheChannelShowsLatestAddedAndWatchNextStaysEmpty() = runBlocking {
        // No resume rows, so nothing is in progress.
        item(MediaItemType.MOVIE, "Ronin")
        item(MediaItemType.MOVIE, "Heat")

        manager.syncContinueWatchingChannel()

        // Both recently added movies appear as programs. Comparing as a set ignores their order.
        assertEquals(setOf("Ronin", "Heat"), written(TvContract.PreviewPrograms.CONTENT_URI).map {
            it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE)
        }.toSet())
        // With nothing in progress, no Watch Next row is written.
        assertTrue(written(TvContract.WatchNextPrograms.CONTENT_URI).isEmpty())
    }

    @Test
    fun theWorkerIsScheduledOnceHourlyAndARunRefreshesTheChannel() = runBlocking {
        // Workers never start here (their executor drops them): a run that ended would let KEEP enqueue anew.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().setExecutor {}.build())
        val workManager = WorkManager.getInstance(context)
        // A local function, so each check queries the unique work again instead of reusing an old
        // result.
        fun scheduled() = workManager.getWorkInfosForUniqueWork(HOME_CHANNELS_PERIODIC_WORK_NAME).get()

        scheduleHomeChannelsRefresh(workManager)
        val first = scheduled().single()
        // The second call must keep the existing work, which the matching id below confirms.
        scheduleHomeChannelsRefresh(workManager)
        with(scheduled().single()) {
            assertEquals(first.id, id)
            assertEquals(WorkInfo.State.ENQUEUED, state)
            // The work stays enqueued with a one-hour repeat interval.
            assertEquals(TimeUnit.HOURS.toMillis(1), periodicityInfo!!.repeatIntervalMillis)
        }

        item(MediaItemType.MOVIE, "Heat")
        // The worker is built directly with its own executor, bypassing WorkManager, so doWork()
        // can be called synchronously.
        val executor = Executors.newSingleThreadExecutor()
        // Empty input data, run attempt 0, and progress and foreground updaters that complete at
        // once.
        val params = WorkerParameters(
            UUID.randomUUID(), androidx.work.Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
        )
        // The worker receives the test's manager and must report success.
        assertEquals(ListenableWorker.Result.success(), HomeChannelsWorker(context, params, manager).doWork())
        // Compared as a list, not a set: the run must insert exactly one preview program, for
        // "Heat".
        assertEquals(listOf("Heat"), written(TvContract.PreviewPrograms.CONTENT_URI).map {
            it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE)
        })
    }
}
