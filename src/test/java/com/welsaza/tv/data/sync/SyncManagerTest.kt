package com.welsaza.tv.data.sync

import android.app.Application
import android.media.tv.TvContract
import androidx.datastore.preferences.core.edit
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.MediaTrackRepository
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.AlldebridApi
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import com.welsaza.tv.network.GoogleDriveApi
import com.welsaza.tv.network.PremiumizeApi
import com.welsaza.tv.network.RealdebridApi
import com.welsaza.tv.network.TorboxApi
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.local.LocalStorageRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.webdav.WebDavRepo
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var db: AppDatabase
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var sync: SyncManager
    private lateinit var root: File

    @Before
    fun setUp() = runBlocking {
        // Launches the stub server on the first call only; later tests reuse it.
        TmdbStandIn.start()
        // Set before any TMDB request is made and cleared in tearDown.
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        prefs = UserPreferencesRepository(context)
        // A fresh directory per test, deleted in tearDown.
        root = Files.createTempDirectory("library").toFile()

        val sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), prefs)
        val credentials = CredentialsManager(context)
        val smb = SmbRepo(sources, credentials)
        // The other services are never called by a local sync; their clients point nowhere.
        val unused = Retrofit.Builder().baseUrl("https://unused.invalid/").addConverterFactory(GsonConverterFactory.create()).build()
        val tmdb = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), prefs,
        )
        // User u1 must exist before the session is built, because setUp then waits for a current
        // user.
        db.openHelper.writableDatabase.execSQL("INSERT INTO user (id, displayName, isAdmin, createdAt, updatedAt) VALUES ('u1', 'Ann', 1, 0, 0)")
        val session = UserSessionRepository(UserRepository(db.userDao(), db.userSettingsDao()), prefs, scope)
        // The HomeChannelsManager given to SyncManager is built on this session, so a user is
        // present before the first sync.
        session.currentUser.first { it != null }
        sync = SyncManager(
            sources, db.mediaItemDao(), db.mediaFileDao(), db.mediaMetadataV2Dao(), db.mediaTrackV2Dao(),
            db.syncedFolderV2Dao(), db.sourceInstanceDao(), smb, LocalStorageRepo(context),
            RealdebridRepo(unused.create(RealdebridApi::class.java), prefs, db.mediaFileDao()),
            TorboxRepo(unused.create(TorboxApi::class.java), prefs, db.mediaFileDao()),
            AlldebridRepo(unused.create(AlldebridApi::class.java), prefs, db.mediaFileDao()),
            PremiumizeRepo(unused.create(PremiumizeApi::class.java), prefs, db.mediaFileDao()),
            WebDavRepo(sources, credentials),
            MetadataScanManager(tmdb, db.mediaItemDao(), db.mediaMetadataV2Dao(), prefs),
            MediaTrackRepository(context, db.mediaTrackV2Dao(), db.mediaFileDao(), scope, smb, OkHttpClient()),
            DropboxRepo(
                DropboxAuthManager(context.getSharedPreferences("dropbox", 0), prefs),
                db.sourceInstanceDao(), db.syncedFolderV2Dao(), db.mediaFileDao(), OkHttpClient(),
            ),
            GoogleDriveRepo(unused.create(GoogleDriveApi::class.java)),
            tmdb,
            TmdbCollectionRepository(
                db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaMetadataV2Dao(),
                db.mediaCollectionV2Dao(), prefs,
            ),
            prefs,
            HomeChannelsManager(context, db.mediaItemDao(), db.mediaUserStateDao(), session, scope),
        )
        // The display name "USB" is what the unreachable-source test expects in the failure event.
        db.sourceInstanceDao().insert(SourceInstance(id = "local", sourceType = SourceType.LOCAL, displayName = "USB", rootPath = root.path))
        // The synced folder is the root itself, with pathLower as the lowercased path.
        db.syncedFolderV2Dao().insert(SyncedFolderV2(sourceInstanceId = "local", path = root.path, pathLower = root.path.lowercase()))
    }

    @After
    fun tearDown() {
        scope.cancel()
        db.close()
        // Removes the files the test created. The property is cleared next so it does not carry
        // over to other test classes.
        root.deleteRecursively()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /** A video the scan takes: at least 1 MiB (sparse). */
    private fun video(path: String) = File(root, path).apply {
        // Creates any missing parent folders, such as "Movies/The Matrix (1999)".
        parentFile!!.mkdirs()
        // Sets the length to 2 × 1024 × 1024 = 2,097,152 bytes without writing any data, twice the
        // 1 MiB size the doc comment above names.
        RandomAccessFile(this, "rw").use { it.setLength(2L * 1024 * 1024) }
    }

    private fun text(path: String, content: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        writeText(content)
    }

    /**
     * Loads every item and filters by type in memory.
     */
    private suspend fun items(type: MediaItemType) = db.mediaItemDao().getAllOnce().filter { it.type == type }
    private suspend fun title(id: Long) = db.mediaMetadataV2Dao().getById(id)?.title
    /**
     * Fails unless exactly one file row has that name.
     */
    private suspend fun fileNamed(name: String) = db.mediaFileDao().getAllOnce().single { it.filename == name }

    private fun library() {
        video("Movies/The Matrix (1999)/The.Matrix.1999.1080p.mkv")
        // A sidecar subtitle whose name is the video's name plus ".en", holding one SRT cue.
        text("Movies/The Matrix (1999)/The.Matrix.1999.1080p.en.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello\n")
        video("Movies/Inception (2010)/Inception.2010.mkv")
        text(
            "Movies/Inception (2010)/Inception.2010.nfo",
            "<movie><title>Inception (NFO)</title><year>2010</year><uniqueid type=\"tmdb\">27205</uniqueid></movie>",
        )
        // Episodes sit under a "Season 1" folder and carry S01E01 and S01E02 codes in their names.
        video("Shows/Breaking Bad/Season 1/Breaking.Bad.S01E01.mkv")
        video("Shows/Breaking Bad/Season 1/Breaking.Bad.S01E02.mkv")
    }

    @Test
    fun syncOfALocalFolderFillsTheLibrary() = runBlocking {
        library()

        sync.performFullSync()

        val movies = items(MediaItemType.MOVIE)
        // Two movies: the .srt and .nfo files do not become items.
        assertEquals(2, movies.size)
        // The Matrix is found by TMDB id 603 rather than by title.
        val matrix = movies.single { db.mediaMetadataV2Dao().getById(it.id)?.tmdbId == 603L }
        // Title "The Matrix", with no year or quality tokens from the filename.
        assertEquals("The Matrix", title(matrix.id))
        // Inception's NFO was read and applied (its fingerprint is kept to notice later edits).
        val inception = movies.single { it.id != matrix.id }
        // The TMDB id comes from the NFO's uniqueid element.
        assertEquals(27205L, db.mediaMetadataV2Dao().getById(inception.id)?.tmdbId)
        assertTrue(db.mediaMetadataV2Dao().getById(inception.id)?.nfoSourceFingerprint != null)
        val show = items(MediaItemType.SHOW).single()
        assertEquals(1396L, db.mediaMetadataV2Dao().getById(show.id)?.tmdbId)
        // Both episodes are children of the one show, sorted by episode number: (1,1) then (1,2).
        assertEquals(listOf(1 to 1, 1 to 2), items(MediaItemType.EPISODE).filter { it.parentId == show.id }
            .map { it.seasonNumber to it.episodeNumber }.sortedBy { it.second })
        // Four file rows, one per video, so the sidecar and NFO are not file rows.
        assertEquals(4, db.mediaFileDao().getAllOnce().size)

        val matrixFile = fileNamed("The.Matrix.1999.1080p.mkv")
        assertEquals(MediaSource.LOCAL, matrixFile.source)
        assertEquals(matrix.id, matrixFile.mediaItemId)
        // Exactly one sidecar track is attached to The Matrix's file.
        val subtitle = db.mediaTrackV2Dao().getTracksForFileOnce(matrixFile.id).single { it.source == TrackSource.SIDECAR }
        assertEquals("en", subtitle.language)
        assertEquals(SubtitleFormat.SRT, subtitle.subtitleFormat)
        // The track URL points at the sidecar file.
        assertTrue(subtitle.url!!.endsWith("The.Matrix.1999.1080p.en.srt"))

        // A completed sync stores a positive last-refresh time.
        assertTrue(prefs.getLastSyncRefresh.first()!! > 0)
        // Progress returns to IDLE once the sync ends.
        assertEquals(SyncProgress.SyncStatus.IDLE, sync.syncProgress.value.status)
        // The continue-watching channel is refreshed at the end of the sync.
        assertTrue(shadowOf(context.contentResolver).insertStatements.any { it.uri == TvContract.Channels.CONTENT_URI })
    }

    @Test
    fun aFileGoneFromTheFolderIsMarkedUnavailableOrRemoved() = runBlocking {
        library()
        sync.performFullSync()
        // Keep-unavailable is switched on after the first sync and before the file is deleted.
        prefs.setKeepUnavailableItems(true)
        File(root, "Movies/Inception (2010)/Inception.2010.mkv").delete()

        sync.performFullSync()

        // The deleted file's row remains but is flagged unavailable, while the untouched file
        // stays available.
        assertFalse(fileNamed("Inception.2010.mkv").isAvailable)
        assertTrue(fileNamed("The.Matrix.1999.1080p.mkv").isAvailable)

        prefs.setKeepUnavailableItems(false)
        File(root, "Shows/Breaking Bad/Season 1/Breaking.Bad.S01E02.mkv").delete()
        // With keep-unavailable off, a deleted file's row is removed.
        sync.performFullSync()

        assertTrue(db.mediaFileDao().getAllOnce().none { it.filename == "Breaking.Bad.S01E02.mkv" })
        // The episode item of the deleted file is removed too, leaving only episode 1.
        assertEquals(listOf(1), items(MediaItemType.EPISODE).map { it.episodeNumber })
    }

    @Test
    fun duplicateMoviesAreMerged() = runBlocking {
        // Two rows for one film (known by its IMDb id only), each with its file, as two earlier scans
        // could have left them.
        val rows = (1..2).map { n ->
            val id = db.mediaItemDao().insert(MediaItem(type = MediaItemType.MOVIE))
            // Both rows share title, year and IMDb id, and neither has a TMDB id.
            db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = "Heat", releaseYear = 1995, imdbId = "tt0113277"))
            // Each row gets its own file, at paths outside the synced root.
            db.mediaFileDao().insert(
                MediaFile(mediaItemId = id, sourceInstanceId = "local", path = "file:///old/heat$n.mkv",
                    pathLower = "file:///old/heat$n.mkv", filename = "heat$n.mkv", source = MediaSource.LOCAL),
            )
            id
        }
        video("Movies/The Matrix (1999)/The.Matrix.1999.mkv")

        sync.performFullSync()

        // Only the first inserted row remains among the "Heat" movies.
        assertEquals(listOf(rows.first()), items(MediaItemType.MOVIE).map { it.id }.filter { title(it) == "Heat" })
        // Both files now belong to the surviving row.
        assertEquals(2, db.mediaFileDao().getFilesByItemId(rows.first()).size)
        // The second row is deleted, not left empty.
        assertNull(db.mediaItemDao().getById(rows.last()))
    }

    @Test
    fun anUnreachableSourceIsReportedAndItsFilesKept() = runBlocking {
        library()
        sync.performFullSync()
        // UNDISPATCHED starts the collector at once on this thread, so it is already waiting
        // before the sync that follows can emit.
        val failures = scope.async(start = CoroutineStart.UNDISPATCHED) { sync.probeFailureEvent.first() }
        // The synced folder itself disappears, so the source cannot be read.
        root.deleteRecursively()

        sync.performFullSync()

        // The event lists the display names of the sources that failed.
        assertEquals(listOf("USB"), failures.await())
        // All four files stay available, so an unreachable source does not mark its files
        // unavailable.
        assertEquals(4, db.mediaFileDao().getAllOnce().count { it.isAvailable })
    }
}
