/*
 * Tests DetailsViewModel over an in-memory database from TmdbStandIn, a temporary folder
 * registered as a LOCAL source named usb, and Anna as the active admin. movie writes a real file
 * under that folder and stores the item, file and metadata rows for it. details builds the
 * ViewModel from a fresh LibraryGraph, keeps it in a ViewModelStore and subscribes to its main
 * flows. Each test calls one of the ViewModel's actions, then uses awaitMain to poll the main
 * looper until the database or the flows show the result. setUp and tearDown manage the API host
 * property, the scope, the database and the folder around each test.
 */
package com.welsaza.tv.ui.details

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.MovieRecommendationRepository
import com.welsaza.tv.data.repository.PersonDetailsRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import com.welsaza.tv.ui.LibraryGraph
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs D1 (a movie's page and play), D3 (watched and favourite), D6 (the trailer), D8 (reset a
 * title's metadata) and D10 (hide or delete a title) through DetailsViewModel, with the
 * mediaItemId argument the details route gives it, over an in-memory database and the TMDB stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DetailsViewModelTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * These are lateinit because setUp creates a fresh database and folder for each test; reading
     * them earlier throws.
     */
    private lateinit var db: AppDatabase
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var root: File
    /**
     * Every LibraryGraph and ViewModel in a test shares this scope until tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val viewModels = ViewModelStore()

    @Before
    fun setUp() = runBlocking {
        TmdbStandIn.start()
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        prefs = UserPreferencesRepository(context)
        root = Files.createTempDirectory("details").toFile()
        db.userDao().insert(User(id = "anna", displayName = "Anna", isAdmin = true))
        prefs.setActiveUserId("anna")
        // rootPath is the temporary folder, so every file that movie writes lies under this
        // source.
        db.sourceInstanceDao().insert(SourceInstance(id = "usb", sourceType = SourceType.LOCAL, displayName = "USB", rootPath = root.path))
    }

    @After
    fun tearDown() {
        viewModels.clear()
        scope.cancel()
        db.close()
        root.deleteRecursively()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /** A movie (or its trailer) with one file on the USB source, as a local scan stores it. */
    private fun movie(title: String, path: String, type: MediaItemType = MediaItemType.MOVIE, parentId: Long? = null): Long = runBlocking {
        // setLength gives the file a size of 2,097,152 bytes without writing media into it; mkdirs
        // creates nested folders such as Movies/Inception first.
        val file = File(root, path).apply { parentFile!!.mkdirs(); RandomAccessFile(this, "rw").use { it.setLength(2L * 1024 * 1024) } }
        // parentId links a trailer to its movie; plain movies pass null.
        val id = db.mediaItemDao().insert(MediaItem(type = type, parentId = parentId))
        db.mediaFileDao().insert(
            MediaFile(mediaItemId = id, sourceInstanceId = "usb", path = file.path, pathLower = file.path.lowercase(), filename = file.name, source = MediaSource.LOCAL)
        )
        db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = title, parsedTitle = title))
        id
    }

    private fun details(id: Long): DetailsViewModel {
        // Each call builds a new graph, but every graph shares db, prefs and scope, so two
        // ViewModels in one test see each other's writes.
        val g = LibraryGraph(context, db, prefs, scope)
        return DetailsViewModel(
            SavedStateHandle(mapOf("mediaItemId" to id)), db.mediaItemDao(), db.mediaFileDao(), db.mediaMetadataV2Dao(),
            db.mediaUserStateDao(), db.mediaTrackV2Dao(), db.sourceInstanceDao(), db.mediaItemCreditDao(), g.tmdb, g.users,
            prefs, g.tracks, g.dropbox, g.realdebrid, g.torbox, g.alldebrid, g.premiumize, g.drive, g.smb, g.channels, g.collections,
            MovieRecommendationRepository(db.mediaItemDao(), db.mediaItemCreditDao()),
            PersonDetailsRepository(TmdbStandIn.tmdbApi(), "test-key", db.mediaItemCreditDao(), db.mediaItemDao(), db.personDao()),
            g.syncManager,
        ).also { vm ->
            viewModels.put("details", vm)
            // The screen's collectors keep these flows subscribed.
            listOf(vm.mediaDetails, vm.mediaFiles, vm.activeFile, vm.trailer).forEach { flow -> vm.viewModelScope.launch { flow.collect {} } }
        }
    }

    /** Runs the main looper, where viewModelScope works, until [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        // Unlike awaitValue, this allows 10 s and asserts done at the end, so a timeout fails the
        // test.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * The collector starts when this is called, so a test calls it before onPlayClicked or
     * onPlayTrailer to be sure the event is caught.
     */
    private fun DetailsViewModel.plays(): MutableList<Pair<Long, String>> =
        mutableListOf<Pair<Long, String>>().also { played -> viewModelScope.launch { playAction.collect { played += it } } }

    /**
     * Returns Anna's stored row for the item, or null when none exists.
     */
    private fun state(id: Long) = runBlocking { db.mediaUserStateDao().getByUserAndItem("anna", id) }

    @Test
    fun aMoviePageShowsItsTitleAndFileAndPlaysTheFile() {
        val id = movie("The Matrix", "Movies/The.Matrix.1999.mkv")
        val vm = details(id)
        val played = vm.plays()
        // The title and the single file arrive through separate flows, so the wait covers both.
        awaitMain { vm.mediaDetails.value?.metadata?.title == "The Matrix" && vm.mediaFiles.value.size == 1 }
        assertEquals("The.Matrix.1999.mkv", vm.mediaFiles.value.single().file.filename)

        vm.onPlayClicked()
        awaitMain { played.isNotEmpty() }
        // The play event pairs the item id with the full path of the file on the usb source.
        assertEquals(id to File(root, "Movies/The.Matrix.1999.mkv").path, played.single())
    }

    @Test
    fun watchedAndFavouriteAreKeptForTheActiveUserAndToggleBack() {
        val id = movie("Heat", "Movies/Heat.1995.mkv")
        val vm = details(id)
        awaitMain { vm.mediaDetails.value != null }
        // One press at a time, as on the page: each toggle reads the state the last one wrote.
        fun press(toggle: () -> Unit, done: () -> Boolean) {
            toggle()
            // Waiting until the page's userState equals the stored row keeps the next toggle from
            // reading stale state.
            awaitMain { done() && vm.mediaDetails.value?.userState == state(id) }
        }
        press(vm::toggleWatched) { state(id)?.isCompleted == true }
        // Watched must still be true after the favourite toggle, which shows that each toggle
        // changes only its own flag.
        press(vm::toggleFavourite) { state(id)?.isFavourite == true && state(id)?.isCompleted == true }
        press(vm::toggleWatched) { state(id)?.isCompleted == false }
        press(vm::toggleFavourite) { state(id)?.isFavourite == false }
    }

    @Test
    fun theTrailerBesideTheMoviePlays() {
        val id = movie("Inception", "Movies/Inception/Inception.2010.mkv")
        // The trailer is a TRAILER item with the movie as its parent, stored in the same folder as
        // the movie's file.
        val trailer = movie("Inception trailer", "Movies/Inception/Inception-trailer.mkv", MediaItemType.TRAILER, parentId = id)
        val vm = details(id)
        val played = vm.plays()
        // The trailer must be loaded before onPlayTrailer is called, or there is nothing to play.
        awaitMain { vm.trailer.value?.id == trailer }
        vm.onPlayTrailer()
        awaitMain { played.isNotEmpty() }
        // The event carries the trailer's own id, not the movie's.
        assertEquals(trailer to File(root, "Movies/Inception/Inception-trailer.mkv").path, played.single())
    }

    @Test
    fun resetDropsAHandMatchAndIdentifiesTheFileAgain() {
        val id = movie("The Matrix", "Movies/The Matrix (1999)/The.Matrix.1999.mkv")
        runBlocking {
            val metadata = db.mediaMetadataV2Dao().getById(id)!!
            // Rewrites the row with tmdbId 27205, the title Inception and the source USER, so the
            // match no longer agrees with the file's folder name.
            db.mediaMetadataV2Dao().insert(metadata.copy(tmdbId = 27205, title = "Inception", metadataSource = MetadataSource.USER))
        }
        val vm = details(id)
        // Opening the page refreshes the hand-matched title first; the reset comes after.
        awaitMain { runBlocking { db.mediaMetadataV2Dao().getById(id) }?.lastFetchedAt != null }
        vm.resetMetadata()
        // 603 is the id that identifying the file again must reach. It differs from the
        // hand-matched 27205, so a reset that kept the match would time out here.
        awaitMain { runBlocking { db.mediaMetadataV2Dao().getById(id) }?.tmdbId == 603L }
        // After the reset, the metadata source must be TMDB rather than USER.
        assertEquals(MetadataSource.TMDB, runBlocking { db.mediaMetadataV2Dao().getById(id) }!!.metadataSource)
    }

    @Test
    fun aHiddenTitleLeavesTheLibraryForItsUserAndADeletedOneIsGone() {
        val heat = movie("Heat", "Movies/Heat.1995.mkv")
        val ronin = movie("Ronin", "Movies/Ronin.1998.mkv")
        val hide = details(heat)
        // navigateBack is collected so the test can count how many times hiding closes the page.
        val closed = mutableListOf<Unit>().also { c -> hide.viewModelScope.launch { hide.navigateBack.collect { c += it } } }
        awaitMain { hide.mediaDetails.value != null }
        hide.hideItem()
        // The page must close exactly once, and Anna's state for Heat must be marked hidden.
        awaitMain { closed.size == 1 && state(heat)?.isHidden == true }

        val delete = details(ronin)
        awaitMain { delete.mediaDetails.value != null }
        delete.deleteItem()
        // Deletion must remove the item row; the next line checks that its file rows are gone too.
        awaitMain { runBlocking { db.mediaItemDao().getById(ronin) } == null }
        assertNull(runBlocking { db.mediaFileDao().getFilesByItemId(ronin) }.firstOrNull())
    }

    @Test
    fun aFileWhoseProbeFailedInTheSyncIsProbedWhenItsPageOpens() {
        // As a sync leaves a debrid file (its stored path is a hoster page, not media): probed and failed just now.
        val id = movie("Sintel", "Movies/Sintel.2010.wav")
        // movie left a 2 MiB file with no media content at this path; it is overwritten below with
        // a playable WAV.
        val file = runBlocking { db.mediaFileDao().getFilesByItemId(id).single() }
        // Builds a 44-byte RIFF/WAVE header followed by 1600 bytes of sample data, which stay zero
        // because ByteBuffer.allocate zero-fills.
        val pcm = java.nio.ByteBuffer.allocate(44 + 1600).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + 1600).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8_000).putInt(16_000).putShort(2).putShort(16).put("data".toByteArray()).putInt(1600)
        File(file.path).writeBytes(pcm.array())
        // Marks the probe as failed at the current time, so the page must probe the file even
        // though an attempt was just made.
        runBlocking { db.mediaFileDao().update(file.copy(probeFetchState = FetchState.FAILED, lastProbeAttemptAt = System.currentTimeMillis())) }

        // The ViewModel is not kept in a variable: creating it alone must start the probe.
        details(id)
        // Any track row for this file shows that the probe ran on the WAV and stored its result.
        awaitMain { runBlocking { db.mediaTrackV2Dao().getTracksForFileOnce(file.id) }.isNotEmpty() }
    }
}
