/*
 * Exercises the Google Drive source end to end under Robolectric against a CloudStandIn: pairing
 * through ConnectGoogleDriveViewModel, then folder browsing and saving through
 * SelectGoogleDriveFoldersViewModel, then scanning, streaming and the changes probe through
 * GoogleDriveRepo. Each test builds a Drive from one CloudStandIn, so every HTTP call goes through
 * that instance's client. Most tests start with connect, which stores tokens and creates the
 * source row that later steps read. setUp clears the shared DataStore and opens a fresh in-memory
 * Room database, so no preference or folder row carries over between tests. View models post work
 * to the main looper, which runMain and awaitMain advance by hand.
 */
package com.welsaza.tv.source.googledrive

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.SyncRequest
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.di.AppModule
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.source.CloudStandIn
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.ui.folders.GoogleDriveFolderRow
import com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel
import com.welsaza.tv.ui.settings.ConnectGoogleDriveUiState
import com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
class GoogleDriveSourceTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var userPrefs: UserPreferencesRepository
    private lateinit var sources: MediaSourceRepository

    @Before
    fun setUp() = runBlocking {
        // The DataStore outlives a single test, so it is cleared first. Otherwise tokens or a
        // changes cursor left by an earlier test would change what the view models load.
        context.dataStore.edit { it.clear() }
        // allowMainThreadQueries is needed because DAO calls here run on the test thread, which
        // Robolectric treats as the main thread.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()
        userPrefs = UserPreferencesRepository(context)
        // MediaSourceRepository gets the same userPrefs, so a source it creates shows up in the
        // pending sync queue that the pairing test reads back.
        sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), userPrefs)
    }

    @After
    fun tearDown() = db.close()

    /** The Drive pieces as AppModule wires them: the bearer interceptor first, the host override last. */
    private inner class Drive(standIn: CloudStandIn) {
        // apiService carries the pairing status calls and has no bearer interceptor; the pairing
        // tests need only this field.
        val apiService: ApiService = AppModule.provideApiService(standIn.client)
        // One interceptor instance is shared by repo and streamingClient. GoogleDriveAuthManager
        // reads and refreshes the tokens held in userPrefs, the same store that connect fills.
        val interceptor = GoogleDriveAuthInterceptor(
            GoogleDriveAuthManager(AppModule.provideGoogleOAuthTokenApi(standIn.client), userPrefs)
        )
        val repo = GoogleDriveRepo(
            AppModule.provideGoogleDriveApi(AppModule.provideGoogleDriveOkHttpClient(standIn.client, interceptor))
        )
        // This client is not built on standIn.client; the streaming test hands it to standIn.fetch
        // as the client to go through.
        val streamingClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(ApiHostInterceptor()).build()
    }

    /**
     * Each step idles the main looper for one second of Robolectric clock, then sleeps 50 ms of
     * real time so coroutines on background threads can post back before the next idle. For
     * example, runMain(12) advances the looper clock 12 s but waits only about 0.6 s of real time.
     */
    private fun runMain(seconds: Long) = repeat(seconds.toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(50)
    }

    /**
     * Checks done up to `seconds` times, advancing the main looper one second between checks. done
     * is checked once more after the loop, so the last advance still counts; if it is still false,
     * check throws IllegalStateException with the seconds waited.
     */
    private fun awaitMain(seconds: Int = 20, done: () -> Boolean) {
        repeat(seconds) {
            if (done()) return
            runMain(1)
        }
        check(done()) { "not reached in $seconds s" }
    }

    /** Pairs as ConnectGoogleDriveViewModel does and creates the source. */
    private fun connect(standIn: CloudStandIn, drive: Drive) = runBlocking {
        // The page must be submitted before the status call, because the !! reads below throw if
        // the status has no tokens yet.
        standIn.submitPairing("https://www.tvapp.example/pair/google-drive?session_id=tv1")
        val status = drive.apiService.checkGoogleDriveStatus("tv1")
        userPrefs.saveGoogleDriveCredentials(
            accessToken = status.accessToken!!,
            refreshToken = status.refreshToken!!,
            clientId = status.clientId!!,
            clientSecret = status.clientSecret!!,
            accessTokenExpiresAt = System.currentTimeMillis() + 3600_000L,
        )
        sources.createGoogleDriveSource()
    }

    @Test
    fun pairingConnectsOnceThePageIsSubmitted() = CloudStandIn().use { standIn ->
        val vm = ConnectGoogleDriveViewModel(Drive(standIn).apiService, userPrefs, sources, SavedStateHandle())
        // The cast fails the test unless the view model is already in ShowQrCode right after
        // construction.
        val shown = vm.uiState.value as ConnectGoogleDriveUiState.ShowQrCode
        assertEquals("https://www.tvapp.example/pair/google-drive?session_id=${shown.sessionId}", shown.pairingUrl)

        // Twelve looper seconds with the page unsubmitted must leave both the shown state and the
        // stored token unchanged.
        runMain(12)
        assertEquals(shown, vm.uiState.value)
        assertNull(runBlocking { userPrefs.getGoogleDriveAccessToken.first() })

        // The URL from the shown state is submitted as is, so the session id embedded in it is the
        // one the view model waits on.
        assertEquals(200, standIn.submitPairing(shown.pairingUrl))
        awaitMain { vm.uiState.value == ConnectGoogleDriveUiState.Success }
        runBlocking {
            assertTrue(userPrefs.getGoogleDriveAccessToken.first()!!.startsWith("ya29."))
            assertEquals("stand-in-client.apps.googleusercontent.com", userPrefs.getGoogleDriveClientId.first())
            assertEquals("Google Drive", sources.getSourceById("googledrive")!!.displayName)
            // Connecting also queues exactly one sync request, keyed by the new source's id.
            assertEquals(listOf(SyncRequest("googledrive")), userPrefs.pendingSyncQueue.first())
        }
    }

    @Test
    fun aPairingNeverSubmittedEndsInTheExpiredError() = CloudStandIn("--pairing-expiry", "1").use { standIn ->
        val vm = ConnectGoogleDriveViewModel(Drive(standIn).apiService, userPrefs, sources, SavedStateHandle())
        // Six looper seconds let the first status checks run while the session is still alive, so
        // the state is still ShowQrCode.
        runMain(6)
        val first = vm.uiState.value as ConnectGoogleDriveUiState.ShowQrCode
        Thread.sleep(1500)  // the session's life, in the stand-in's own time
        awaitMain { vm.uiState.value is ConnectGoogleDriveUiState.Error }
        assertEquals(ConnectGoogleDriveUiState.Error("Session expired. Please try again."), vm.uiState.value)
        assertNull(runBlocking { sources.getSourceById("googledrive") })
        // Try again shows the page of a new session: the expired one stays expired.
        vm.restart()
        assertNotEquals(first.pairingUrl, (vm.uiState.value as ConnectGoogleDriveUiState.ShowQrCode).pairingUrl)
    }

    @Test
    fun foldersAreBrowsedAcrossSectionsAndTheChosenOneSaved() = CloudStandIn().use { standIn ->
        val drive = Drive(standIn)
        connect(standIn, drive)
        // A cursor is set beforehand so that the check after saving shows that saving clears it.
        runBlocking { userPrefs.setGoogleDriveChangesCursor("3") }
        val vm = SelectGoogleDriveFoldersViewModel(drive.repo, sources, userPrefs)
        awaitMain { !vm.uiState.value.isLoading }
        // The two shared sections are listed ahead of the root's own folders.
        assertEquals(listOf("Shared with me", "Shared drives", "Movies", "Photos"), vm.uiState.value.folders.map { it.name })

        // navigateInto loads asynchronously. Waiting on isLoadingSubfolder keeps the next lookup
        // from reading the previous list.
        fun open(name: String) {
            vm.navigateInto(vm.uiState.value.folders.single { it.name == name })
            awaitMain { !vm.uiState.value.isLoadingSubfolder }
        }
        open("Shared drives")
        assertEquals(listOf(GoogleDriveFolderRow.Kind.SHARED_DRIVE), vm.uiState.value.folders.map { it.kind })
        open("Family Drive")
        val kids = vm.uiState.value.folders.single()
        // A folder inside a shared drive keeps the drive id ahead of its folder id in the key.
        // That key is what the scan tests later pass back as the path.
        assertEquals("drive:0AFamilyDrive:1KidsFolder", kids.encodedKey)
        vm.toggleFolderSelection(kids)
        runBlocking { vm.saveSelections() }

        runBlocking {
            val saved = db.syncedFolderV2Dao().getEnabledFoldersForSource("googledrive").first()
            assertEquals(listOf("drive:0AFamilyDrive:1KidsFolder" to "Kids"), saved.map { it.path to it.displayName })
            // A new selection is walked in full: the changes cursor is dropped.
            assertNull(userPrefs.getGoogleDriveChangesCursor.first())
        }
    }

    @Test
    fun applyWithNothingTickedAtASharedSectionRootSavesThatSectionNotMyDrive() = CloudStandIn().use { standIn ->
        val drive = Drive(standIn)
        connect(standIn, drive)
        // Each section root has its own key, which ends in a colon with nothing after it.
        for ((section, key) in listOf("Shared with me" to "sharedwithme:", "Shared drives" to "alldrives:")) {
            val vm = SelectGoogleDriveFoldersViewModel(drive.repo, sources, userPrefs)
            awaitMain { !vm.uiState.value.isLoading }
            vm.navigateInto(vm.uiState.value.folders.single { it.name == section })
            awaitMain { !vm.uiState.value.isLoadingSubfolder }
            // Nothing is toggled, so what gets saved is the folder being shown, here the section
            // root.
            runBlocking { vm.saveSelections() }
            val saved = runBlocking { db.syncedFolderV2Dao().getEnabledFoldersForSource("googledrive").first() }
            assertEquals(listOf(key), saved.map { it.path })
            // A saved folder is ticked in the next session, so the next round starts from none.
            runBlocking { saved.forEach { sources.deleteSyncedFolder(it.id) } }
        }
    }

    /**
     * Holds the onFile arguments that the assertions compare; the callback parameters the tests
     * ignore are dropped.
     */
    private data class Found(val path: String, val name: String, val packName: String?, val size: Long, val sidecars: List<String>, val assets: LocalAssets)

    /**
     * Wraps scanSingleFolder with a SyncedFolderV2 for the given path, lowercased into pathLower.
     * It returns the scan's Boolean result, which every caller expects to be true.
     */
    private suspend fun scan(repo: GoogleDriveRepo, path: String, name: String, found: MutableList<Found>, nfos: MutableList<NfoEvent>) =
        repo.scanSingleFolder(
            folder = SyncedFolderV2(sourceInstanceId = "googledrive", path = path, pathLower = path.lowercase(), displayName = name),
            sourceId = "googledrive",
            onFile = { _, p, n, packName, size, _, sidecars, assets -> found += Found(p, n, packName, size, sidecars, assets) },
            onNfo = { nfos += it },
        )

    @Test
    fun theSyncGetsTheVideosOfTheChosenFolder() = CloudStandIn().use { standIn ->
        val drive = Drive(standIn)
        connect(standIn, drive)
        runBlocking {
            val found = mutableListOf<Found>()
            val nfos = mutableListOf<NfoEvent>()
            assertTrue(scan(drive.repo, "1MoviesFolder", "Movies", found, nfos))

            // Drive's media-download URL form; each %s is filled with a file id.
            val media = "https://www.googleapis.com/drive/v3/files/%s?alt=media&supportsAllDrives=true"
            // The trashed cut is left out; subtitles go along with the video, the poster from the folder above.
            assertEquals(
                listOf(
                    Found("1MatrixFolder/1MatrixVideo", "The Matrix (1999).mkv", "The Matrix (1999)", 4096,
                        listOf(media.format("1MatrixSubs") + "\tThe Matrix (1999).en.srt"), LocalAssets(poster = media.format("1MoviesPoster"))),
                ),
                found,
            )
            // The NFO is found again by listing the file's own directory, as a single-item refresh does.
            assertEquals(listOf("1MatrixFolder/1MatrixNfo"), nfos.map { it.path })
            val again = mutableListOf<NfoEvent>()
            // substringBeforeLast('/') turns 1MatrixFolder/1MatrixNfo into 1MatrixFolder, the
            // NFO's directory.
            drive.repo.scanFolderForNfos(nfos.single().path.substringBeforeLast('/'), "googledrive") { again += it }
            assertEquals(nfos, again)
            // fetchSidecarBytes takes the same path form and returns the NFO body, checked here
            // for its uniqueid element.
            assertTrue(String(drive.repo.fetchSidecarBytes(nfos.single().path)!!).contains("<uniqueid type=\"tmdb\">603</uniqueid>"))
        }
    }

    @Test
    fun sharedItemsAndSharedDrivesKeepTheirPlaceInTheFilePath() = CloudStandIn().use { standIn ->
        val drive = Drive(standIn)
        connect(standIn, drive)
        runBlocking {
            val found = mutableListOf<Found>()
            assertTrue(scan(drive.repo, "sharedwithme:", "Shared with me", found, mutableListOf()))
            assertTrue(scan(drive.repo, "alldrives:", "Shared drives", found, mutableListOf()))
            // Each path keeps the parent folder before the file id. The shared-drive item also
            // keeps its drive prefix, and packName is the name of the folder that contains the
            // file.
            assertEquals(
                listOf("1SharedFolder/1SharedVideo" to "From Alex", "drive:0AFamilyDrive:1KidsFolder/1KidsVideo" to "Kids"),
                found.map { it.path to it.packName },
            )
        }
    }

    @Test
    fun aFilePlaysFromItsStreamingUrlAfterAnExpiredTokenIsRefreshed() = CloudStandIn().use { standIn ->
        val drive = Drive(standIn)
        connect(standIn, drive)
        // stale is the token that connect stored. It is written back with an expiry one second in
        // the past, so the next request has to refresh it.
        val stale = runBlocking { userPrefs.getGoogleDriveAccessToken.first() }
        runBlocking {
            userPrefs.saveGoogleDriveCredentials(stale!!, userPrefs.getGoogleDriveRefreshToken.first()!!,
                userPrefs.getGoogleDriveClientId.first()!!, userPrefs.getGoogleDriveClientSecret.first()!!, System.currentTimeMillis() - 1000)
        }

        val url = drive.repo.getStreamingUrl("1MatrixFolder/1MatrixVideo")!!
        // Fetching through streamingClient lets its interceptor attach a valid bearer token; 4096
        // is the size of the Matrix video.
        assertEquals(4096, standIn.fetch(url, through = drive.streamingClient)!!.size)
        assertNotEquals(stale, runBlocking { userPrefs.getGoogleDriveAccessToken.first() })
        // Without the bearer token Drive refuses the same URL.
        assertNull(standIn.fetch(url))
    }

    @Test
    fun theChangesProbeTellsTheSyncWhetherToWalk() = CloudStandIn().use { standIn ->
        val drive = Drive(standIn)
        connect(standIn, drive)
        runBlocking {
            // The probe returns the current cursor "3" in every case. With no cursor it reports
            // CursorMissing, with "3" it reports NoChanges, and with the older "2" it reports
            // HasChanges.
            assertEquals(GoogleDriveRepo.ChangesProbe.CursorMissing("3"), drive.repo.probeChanges(null))
            assertEquals(GoogleDriveRepo.ChangesProbe.NoChanges("3"), drive.repo.probeChanges("3"))
            assertEquals(GoogleDriveRepo.ChangesProbe.HasChanges("3"), drive.repo.probeChanges("2"))
            // A cursor Drive no longer knows (404) starts over from a fresh one.
            assertEquals(GoogleDriveRepo.ChangesProbe.CursorMissing("3"), drive.repo.probeChanges("lost"))
        }
    }
}
