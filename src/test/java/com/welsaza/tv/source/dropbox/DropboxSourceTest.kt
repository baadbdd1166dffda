package com.welsaza.tv.source.dropbox

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.SyncRequest
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.source.CloudStandIn
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.ui.folders.SelectFoldersViewModel
import com.welsaza.tv.ui.settings.ConnectDropboxViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
class DropboxSourceTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("dropbox-test", Context.MODE_PRIVATE)
    private lateinit var db: AppDatabase
    private lateinit var userPrefs: UserPreferencesRepository
    private lateinit var auth: DropboxAuthManager

    @Before
    fun setUp() = runBlocking {
        context.dataStore.edit { it.clear() }
        // As WelsazaApp seeds them from the app's resources.
        prefs.edit().clear()
            .putString(DropboxAuthManager.KEY_APP_KEY_SECRET, "stand-in-app-key")
            .putString(DropboxAuthManager.KEY_REDIRECT_SCHEME, "db-welsaza")
            .commit()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()
        userPrefs = UserPreferencesRepository(context)
        auth = DropboxAuthManager(prefs, userPrefs)
    }

    @After
    fun tearDown() = db.close()

    private fun repo(standIn: CloudStandIn) =
        DropboxRepo(auth, db.sourceInstanceDao(), db.syncedFolderV2Dao(), db.mediaFileDao(), standIn.client)

    /** Runs the main looper (viewModelScope's delays and replies) a second at a time until [done]. */
    private fun awaitMain(seconds: Int = 20, done: () -> Boolean) {
        repeat(seconds) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
        check(done()) { "not reached in $seconds s" }
    }

    /** Pairs through the stand-in's page, as the connect screen and the phone do. */
    private fun pair(standIn: CloudStandIn) {
        runBlocking { assertFalse(auth.pollWebServerForToken("session1")) }
        standIn.submitPairing("https://www.pairing-host.example/pair/dropbox?session_id=session1")
        runBlocking { assertTrue(auth.pollWebServerForToken("session1")) }
    }

    private suspend fun addDropboxSource() = db.sourceInstanceDao().insert(
        SourceInstance(id = "dropbox:main", sourceType = SourceType.DROPBOX, displayName = "Dropbox")
    )

    @Test
    fun pairingConnectsOnlyOnceThePageIsSubmitted() = CloudStandIn().use { standIn ->
        val vm = ConnectDropboxViewModel(auth, db.sourceInstanceDao())
        vm.startPairing()
        val code = vm.uiState.value.pairingCode!!
        assertEquals("https://www.pairing-host.example/pair/dropbox?session_id=$code", vm.uiState.value.pairingUrl)

        // Three polls at the 5 s interval, each answered "pending": the code stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.uiState.value.isConnected)
        assertFalse(auth.isAuthenticated())
        assertNull(runBlocking { db.sourceInstanceDao().getSourceById("dropbox:main") })

        assertEquals(200, standIn.submitPairing(vm.uiState.value.pairingUrl!!))
        awaitMain { vm.uiState.value.isConnected }
        assertTrue(auth.isAuthenticated())
        runBlocking {
            val source = db.sourceInstanceDao().getSourceById("dropbox:main")!!
            assertEquals(SourceType.DROPBOX, source.sourceType)
            assertEquals(ConnectionStatus.HEALTHY, source.lastConnectionStatus)
            assertTrue(userPrefs.getIsDropboxConnected.first())
        }
    }

    @Test
    fun browserSignInFinishesFromTheRedirectOnce() = CloudStandIn().use { standIn ->
        val authorizeUrl = auth.startOAuthPKCERequest()
        // The user allows the app in the browser; Dropbox sends it back to the app's redirect URI.
        val noRedirects = standIn.client.newBuilder().followRedirects(false).build()
        val redirect = noRedirects.newCall(Request.Builder().url(authorizeUrl).build()).execute()
            .use { it.header("Location")!! }
        assertTrue(redirect.startsWith(auth.redirectUri + "?code="))

        assertTrue(runBlocking { auth.tryFinishFromRedirect(Uri.parse(redirect)) })
        assertTrue(auth.isAuthenticated())
        assertEquals(listOf("Documents", "Movies", "Shows"), runBlocking { repo(standIn).listFolders() }.map { it.name })

        // The state and verifier were used up: the same redirect can't sign in twice.
        assertFalse(runBlocking { auth.tryFinishFromRedirect(Uri.parse(redirect)) })
    }

    @Test
    fun foldersAreBrowsedAndTheChosenOneSaved() = CloudStandIn().use { standIn ->
        pair(standIn)
        runBlocking { addDropboxSource() }
        val vm = SelectFoldersViewModel(repo(standIn), MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), userPrefs), userPrefs)
        awaitMain { !vm.uiState.value.isLoading }
        assertEquals(listOf("/Documents", "/Movies", "/Shows"), vm.uiState.value.folders.map { it.path })

        vm.navigateIntoFolder(vm.uiState.value.folders[1])
        awaitMain { vm.uiState.value.currentPath == "/Movies" && !vm.uiState.value.isLoadingSubfolder }
        assertEquals(listOf("The Matrix (1999)"), vm.uiState.value.folders.map { it.name })
        vm.toggleFolderSelection(vm.uiState.value.folders.single())
        runBlocking { vm.saveSelections() }

        runBlocking {
            val saved = db.syncedFolderV2Dao().getEnabledFoldersForSource("dropbox:main").first()
            assertEquals(listOf("/Movies/The Matrix (1999)" to "The Matrix (1999)"), saved.map { it.path to it.displayName })
            assertEquals(listOf(SyncRequest("dropbox:main")), userPrefs.pendingSyncQueue.first())
        }
    }

    private data class Found(val path: String, val name: String, val packName: String?, val size: Long, val sidecars: List<String>, val assets: LocalAssets)

    private suspend fun scan(repo: DropboxRepo, folder: SyncedFolderV2, found: MutableList<Found>, nfos: MutableList<NfoEvent>): Boolean =
        repo.scanSingleFolder(
            folder = folder,
            sourceId = "dropbox:main",
            onFile = { _, path, name, packName, size, _, sidecars, assets -> found += Found(path, name, packName, size, sidecars, assets) },
            onNfo = { nfos += it },
        )

    @Test
    fun theSyncGetsTheVideosOfTheChosenFolderThenOnlyChanges() = CloudStandIn().use { standIn ->
        pair(standIn)
        val repo = repo(standIn)
        runBlocking {
            addDropboxSource()
            db.syncedFolderV2Dao().insert(SyncedFolderV2(sourceInstanceId = "dropbox:main", path = "/Movies", pathLower = "/movies"))
            val folder = db.syncedFolderV2Dao().getEnabledFoldersForSource("dropbox:main").first().single()
            val found = mutableListOf<Found>()
            val nfos = mutableListOf<NfoEvent>()

            assertFalse("a first scan is a full one", scan(repo, folder, found, nfos))
            val poster = LocalAssets(poster = "/movies/poster.jpg")
            assertEquals(
                listOf(
                    Found("/movies/inception (2010).mp4", "Inception (2010).mp4", "Movies", 3072, emptyList(), poster),
                    Found("/movies/the matrix (1999)/the matrix (1999).mkv", "The Matrix (1999).mkv", "the matrix (1999)", 4096,
                        listOf("/movies/the matrix (1999)/the matrix (1999).en.srt"), poster),
                ),
                found,
            )
            assertEquals(listOf("/movies/the matrix (1999)/movie.nfo"), nfos.map { it.path })
            val nfoBytes = repo.fetchSidecarBytes(nfos.single().path)!!
            assertTrue(String(nfoBytes).contains("<uniqueid type=\"tmdb\">603</uniqueid>"))

            // The cursor saved after the full scan makes the next run a delta with nothing new.
            val scanned = db.syncedFolderV2Dao().getById(folder.id)!!
            assertNotNull(scanned.cursor)
            found.clear()
            assertTrue(scan(repo, scanned, found, nfos))
            assertEquals(emptyList<Found>(), found)
        }
    }

    @Test
    fun aCursorDropboxResetLeadsToAFullScan() = CloudStandIn().use { standIn ->
        pair(standIn)
        val repo = repo(standIn)
        runBlocking {
            addDropboxSource()
            db.syncedFolderV2Dao().insert(SyncedFolderV2(sourceInstanceId = "dropbox:main", path = "/Shows", pathLower = "/shows",
                cursor = "0000.e30"))  // from an earlier server run
            val folder = db.syncedFolderV2Dao().getEnabledFoldersForSource("dropbox:main").first().single()
            val found = mutableListOf<Found>()

            assertFalse(scan(repo, folder, found, mutableListOf()))
            assertEquals(listOf("Breaking Bad S01E01.mkv", "Breaking Bad S01E02.mkv"), found.map { it.name })
            // A season folder names no pack: the show's folder above it does (paths are Dropbox's path_lower).
            assertEquals(setOf("breaking bad"), found.map { it.packName }.toSet())
            assertNotEquals("0000.e30", db.syncedFolderV2Dao().getById(folder.id)!!.cursor)
        }
    }

    @Test
    fun aFileGetsATemporaryLinkThatPlays() = CloudStandIn().use { standIn ->
        pair(standIn)
        val repo = repo(standIn)
        val link = runBlocking { repo.getTemporaryLink("/movies/inception (2010).mp4") }!!
        assertEquals(3072, standIn.fetch(link)!!.size)
        // A path Dropbox doesn't have gives no link.
        assertNull(runBlocking { repo.getTemporaryLink("/movies/missing.mkv") })
    }

    @Test
    fun anExpiredTokenIsRefreshedThroughTheProxy() = CloudStandIn().use { standIn ->
        pair(standIn)
        val before = prefs.getString("dbx_access_token", null)
        prefs.edit().putLong("dbx_expires_at", System.currentTimeMillis() - 1000).commit()

        assertEquals(listOf("Documents", "Movies", "Shows"), runBlocking { repo(standIn).listFolders() }.map { it.name })
        assertNotEquals(before, prefs.getString("dbx_access_token", null))
        assertTrue(prefs.getLong("dbx_expires_at", 0) > System.currentTimeMillis())
    }
}
