/*
 * Exercises SettingsViewModel and SettingsScreen under Robolectric. setUp points the
 * ApiHostInterceptor host property at TmdbStandIn's URL, empties the DataStore and opens the
 * database. Each test then calls settings() to wire the view model by hand from repositories and
 * DAOs over that database. Results are read through awaitValue with a getter and a predicate, so
 * the view model's coroutines and WorkManager can finish their writes before anything is asserted.
 * tearDown must run after every test: it drains the main looper, clears the view model store,
 * cancels the shared scope, closes the database and clears the property.
 */
package com.welsaza.tv.ui.settings

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.rememberNavController
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.MediaTrackRepository
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.data.sync.HomeChannelsManager
import com.welsaza.tv.data.sync.MetadataScanManager
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.data.sync.TRAKT_HISTORY_PERIODIC_WORK_NAME
import com.welsaza.tv.di.AppModule
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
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
import com.welsaza.tv.source.trakt.TraktEventLogger
import com.welsaza.tv.source.trakt.TraktRepository
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor
import com.welsaza.tv.source.webdav.WebDavRepo
import com.welsaza.tv.ui.awaitValue
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Settings (ST1-ST7, ST9, SRC11-SRC13) through SettingsViewModel built over an in-memory database,
 * the real repositories and the stand-in server. ST8 and ST10's trigger are in BulkFixViewModelTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-xhdpi")
class SettingsViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * SupervisorJob keeps one failing child from cancelling the session, track and home-channel
     * work that share this scope; tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holding the view model here lets viewModels.clear() in tearDown cancel its viewModelScope,
     * including any collector that await leaves running after a failed wait.
     */
    private val viewModels = ViewModelStore()
    private lateinit var db: AppDatabase
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var sources: MediaSourceRepository
    /**
     * Set only by settings(); calling await before settings() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vm: SettingsViewModel

    @Before
    fun setUp() = runBlocking {
        TmdbStandIn.start()
        // Set before settings() builds any client, and cleared in tearDown so later tests in the
        // same JVM do not inherit it.
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        // The DataStore outlives a test in this process, so each test starts with no active user
        // and no saved keys. Tests that need keys save them after this point.
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        prefs = UserPreferencesRepository(context)
        // Built on the same DAOs the view model gets, so tests can read back through sources what
        // the view model wrote.
        sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), prefs)
    }

    @After
    fun tearDown() {
        // The view model's start-up work writes preferences from the main thread; a write left
        // half-way when the looper is reset would block the shared preferences store for the next test.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // Runs before the scope is cancelled and the database closed, so view model coroutines
        // stop before their DAOs go away.
        viewModels.clear()
        scope.cancel()
        db.close()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /** The view model as Hilt builds it, signed in as [user]. */
    private fun settings(user: User = User(id = "admin", displayName = "Admin", isAdmin = true)): SettingsViewModel {
        // Inserted first so the session can resolve the active user. The default is an admin,
        // which the admin-only rows in the UI test depend on.
        runBlocking { db.userDao().insert(user) }
        // This one client backs the debrid, Google Drive and Trakt APIs; Dropbox and
        // MediaTrackRepository each get a separate OkHttpClient().
        val client = AppModule.provideOkHttpClient()
        // One CredentialsManager is shared by SMB, WebDAV, the auth interceptor and the view
        // model, so credentials saved through any of them are visible to the others.
        val credentials = CredentialsManager(context)
        val smb = SmbRepo(sources, credentials)
        val webDav = WebDavRepo(sources, credentials)
        val users = UserRepository(db.userDao(), db.userSettingsDao())
        val session = UserSessionRepository(users, prefs, scope)
        val tmdb = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), prefs,
        )
        val realdebrid = RealdebridRepo(AppModule.provideRealdebridApi(client), prefs, db.mediaFileDao())
        val torbox = TorboxRepo(AppModule.provideTorboxApi(client), prefs, db.mediaFileDao())
        val alldebrid = AlldebridRepo(AppModule.provideAlldebridApi(client), prefs, db.mediaFileDao())
        val premiumize = PremiumizeRepo(AppModule.providePremiumizeApi(client), prefs, db.mediaFileDao())
        val drive = GoogleDriveRepo(AppModule.provideGoogleDriveApi(client))
        // Mode 0 is Context.MODE_PRIVATE.
        val dropboxAuth = DropboxAuthManager(context.getSharedPreferences("dropbox", 0), prefs)
        val dropbox = DropboxRepo(dropboxAuth, db.sourceInstanceDao(), db.syncedFolderV2Dao(), db.mediaFileDao(), OkHttpClient())
        // SyncManager gets every source repository plus metadata, track and home-channel helpers,
        // so refresh and rescan calls from the view model reach the real queueing code.
        val sync = SyncManager(
            sources, db.mediaItemDao(), db.mediaFileDao(), db.mediaMetadataV2Dao(), db.mediaTrackV2Dao(),
            db.syncedFolderV2Dao(), db.sourceInstanceDao(), smb, LocalStorageRepo(context),
            realdebrid, torbox, alldebrid, premiumize, webDav,
            MetadataScanManager(tmdb, db.mediaItemDao(), db.mediaMetadataV2Dao(), prefs),
            MediaTrackRepository(context, db.mediaTrackV2Dao(), db.mediaFileDao(), scope, smb, OkHttpClient()),
            dropbox, drive, tmdb,
            TmdbCollectionRepository(
                db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaMetadataV2Dao(),
                db.mediaCollectionV2Dao(), prefs,
            ),
            prefs, HomeChannelsManager(context, db.mediaItemDao(), db.mediaUserStateDao(), session, scope),
        )
        // WorkManager.initialize throws if called twice in a process, hence the guard. A
        // single-thread executor runs the work off the main looper.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        // Suspends until the session publishes the user, so the view model starts signed in
        // instead of seeing a null user first.
        runBlocking { prefs.setActiveUserId(user.id); session.currentUser.first { it != null } }
        // Arguments are positional and must follow SettingsViewModel's constructor order.
        vm = SettingsViewModel(
            dropbox, realdebrid, torbox, alldebrid, premiumize, drive, dropboxAuth, prefs, sources, credentials,
            users, session, db.mediaItemDao(), db.mediaMetadataV2Dao(), db.mediaUserStateDao(), db.syncedFolderV2Dao(),
            db.userSettingsDao(), sync, WebDavAuthInterceptor(sources, credentials), smb, webDav,
            TraktRepository(AppModule.provideTraktApi(client), prefs, TraktEventLogger(context)), WorkManager.getInstance(context),
        ).also { viewModels.put("settings", it) }
        // Also stored in the vm field, which await launches its collector on.
        return vm
    }

    /** Subscribes to the flow as the screen does while [done] is awaited on the main looper. */
    private fun <T> StateFlow<T>.await(done: (T) -> Boolean): T {
        // viewModelScope dispatches on the main thread, which Robolectric drives through the
        // looper that awaitValue waits on.
        val job = vm.viewModelScope.launch { collect {} }
        // Returns the first value that satisfied done. The collector is cancelled only on success;
        // after a failure tearDown's clear() ends it.
        return awaitValue({ value }, done).also { job.cancel() }
    }

    /**
     * Returns the new item's id; parentId links an episode to its show.
     */
    private fun item(type: MediaItemType, filename: String, title: String, parentId: Long? = null) =
        runBlocking { TmdbStandIn.addItem(db, type, filename, title, parentId) }

    /**
     * A one-off snapshot of the queue, meant to be re-read inside awaitValue.
     */
    private fun pendingSyncs() = runBlocking { prefs.pendingSyncQueue.first() }

    /**
     * Collects texts depth-first from the unmerged tree, so a row's label and subtitle appear as
     * separate entries.
     */
    private fun texts(view: View): List<String> = buildList {
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
            node.children.forEach(::walk)
        }
        walk(root(view).semanticsOwner.unmergedRootSemanticsNode)
    }

    /**
     * Searches down the view tree for the Compose root. runCatching drops the cast failure at
     * non-ViewGroup leaves and the NoSuchElementException from branches with no root; it still
     * throws if no branch has one.
     */
    private fun root(v: View): RootForTest =
        v as? RootForTest ?: (0 until (v as ViewGroup).childCount).firstNotNullOf { runCatching { root(v.getChildAt(it)) }.getOrNull() }

    /** Clicks the clickable row that shows [label]. */
    private fun click(view: View, label: String) {
        // Children are searched before the node itself, so the deepest clickable node wins, and
        // the label must sit on a direct child, not on the node.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.children.firstNotNullOfOrNull(::find)
                ?: node.takeIf { n -> n.config.contains(SemanticsActions.OnClick) && n.children.any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == label } == true } }
        // Throws NullPointerException when no clickable row shows the label.
        find(root(view).semanticsOwner.unmergedRootSemanticsNode)!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun settingsOpensOnSourcesAndSwitchesCategoriesAdminsOnlySeeLibraryAndUsers() {
        val model = settings()
        // setup() takes the activity through create, start and resume, so setContent composes
        // right away.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SettingsScreen(rememberNavController(), model) }
        val view = activity.window.decorView
        // Users is admin-only, so its appearance means the admin session has reached the screen.
        awaitValue({ texts(view) }) { "Users" in it }
        assertTrue(texts(view).containsAll(listOf("Sources", "Library", "Users", "Preferences", "Add a network source")))

        click(view, "Library")
        assertTrue(awaitValue({ texts(view) }) { "Force refresh metadata" in it }.contains("Preferred metadata language"))
        click(view, "Preferences")
        assertTrue("Preferred library layout" in awaitValue({ texts(view) }) { "Preferred library layout" in it })

        // Switching the active user to a non-admin must remove both admin-only categories from the
        // open screen.
        runBlocking { db.userDao().insert(User(id = "kid", displayName = "Kid", isAdmin = false)); prefs.setActiveUserId("kid") }
        val visible = awaitValue({ texts(view) }) { "Users" !in it }
        assertFalse("Library" in visible || "Users" in visible)
    }

    @Test
    fun libraryStatsCountVisibleItemsAndLibraryOptionsAreStored() {
        val vm = settings()
        item(MediaItemType.MOVIE, "Heat.1995.mkv", "Heat")
        val hidden = item(MediaItemType.MOVIE, "Alien.1979.mkv", "Alien")
        val show = item(MediaItemType.SHOW, "Expanse", "The Expanse")
        item(MediaItemType.EPISODE, "The.Expanse.S01E01.mkv", "Dulcinea", parentId = show)
        // Of four items, Alien is hidden for admin and the episode is counted apart, so
        // libraryCount is 2 (Heat and The Expanse), with 1 movie, 1 show and 1 episode.
        runBlocking { db.mediaUserStateDao().upsert(MediaUserState(userId = "admin", mediaItemId = hidden, isHidden = true)) }

        assertEquals(2, vm.libraryCount.await { it == 2 })
        assertEquals(1, vm.movieCount.await { it == 1 })
        assertEquals(1, vm.showCount.await { it == 1 })
        assertEquals(1, vm.episodeCount.await { it == 1 })
        vm.setKeepUnavailableItems(true)
        assertTrue(vm.keepUnavailableItems.await { it })
    }

    @Test
    fun forceRefreshRefetchesMetadataWithProgress() {
        val vm = settings()
        val id = item(MediaItemType.MOVIE, "The.Matrix.1999.mkv", "The Matrix")
        vm.refreshAllMetadata()
        // One movie in the library gives a total of 1, and progress reaches 1 when it is done.
        assertEquals(1, vm.refreshTotal.await { it == 1 })
        assertEquals(1, vm.refreshProgress.await { it == 1 })
        // The refetch writes the metadata row's tmdbId for the item.
        assertEquals(603L, awaitValue({ runBlocking { db.mediaMetadataV2Dao().getById(id) }?.tmdbId }) { it == 603L })
    }

    @Test
    fun resetOverridesQueuesAForcedRescanOfEverySource() {
        settings().resetMetadataOverrides()
        val queued = awaitValue({ pendingSyncs() }) { it.isNotEmpty() }.single()
        // No source id on the single queued entry, matching the test's rescan of every source.
        assertNull(queued.sourceInstanceId)
        assertTrue(queued.force && queued.resetOverrides)
    }

    @Test
    fun usersPageListsEveryProfile() {
        val vm = settings()
        // Inserted after the view model exists, so the users flow must pick up later rows.
        runBlocking { db.userDao().insert(User(id = "kid", displayName = "Kid", isAdmin = false)) }
        assertEquals(setOf("Admin", "Kid"), vm.users.await { it.size == 2 }.map { it.displayName }.toSet())
    }

    @Test
    fun preferencesGoToTheProfileAndTheDevice() {
        val vm = settings()
        vm.setLayoutViewType(LayoutViewType.GRID)
        // One change at a time, as a user makes them: each one reads the profile's row and writes it back.
        assertEquals(LibraryLayout.GRID, awaitValue({ runBlocking { db.userSettingsDao().getSettingsForUserOnce("admin") }?.defaultLibraryLayout }) { it == LibraryLayout.GRID })
        // Not asserted; it runs between the two asserted writes to check they still land.
        vm.setPreferredSubtitleLanguage(null)
        vm.setAudioPassthroughMode(AudioPassthroughMode.FORCE_DECODE)
        assertEquals(LayoutViewType.GRID, vm.layoutViewType.await { it == LayoutViewType.GRID })
        // The passthrough mode goes to the DataStore, the device side, unlike the layout, which
        // lands in the profile's settings row.
        assertEquals(AudioPassthroughMode.FORCE_DECODE, awaitValue({ runBlocking { prefs.getAudioPassthroughMode.first() } }) { it == AudioPassthroughMode.FORCE_DECODE })
    }

    @Test
    fun hiddenItemsAreListedUntilUnhidden() {
        val vm = settings()
        val id = item(MediaItemType.MOVIE, "Alien.1979.mkv", "Alien")
        runBlocking { db.mediaUserStateDao().upsert(MediaUserState(userId = "admin", mediaItemId = id, isHidden = true)) }
        assertEquals(listOf(id), vm.hiddenItems.await { it.isNotEmpty() }.map { it.item.id })
        vm.unhideItems(listOf(id))
        assertTrue(vm.hiddenItems.await { it.isEmpty() }.isEmpty())
    }

    @Test
    fun unavailableItemsAreListedAndRemoved() {
        val vm = settings()
        val gone = item(MediaItemType.MOVIE, "Heat.1995.mkv", "Heat")
        item(MediaItemType.MOVIE, "Alien.1979.mkv", "Alien")
        // Marks only Heat's files unavailable through raw SQL, so Alien stays out of the list.
        runBlocking { db.openHelper.writableDatabase.execSQL("UPDATE media_files SET isAvailable = 0 WHERE mediaItemId = ?", arrayOf(gone)) }
        assertEquals(listOf("Heat"), vm.unavailableItems.await { it.isNotEmpty() }.map { it.metadata?.title })
        vm.deleteItems(listOf(gone))
        assertTrue(vm.unavailableItems.await { it.isEmpty() }.isEmpty())
        // deleteItems removes the media item row itself, not only its entry in the list.
        assertNull(awaitValue({ runBlocking { db.mediaItemDao().getById(gone) } }) { it == null })
    }

    @Test
    fun sourceTogglesAndRefreshTakeEffect() {
        val vm = settings()
        runBlocking { db.sourceInstanceDao().insert(SourceInstance(id = "realdebrid", sourceType = SourceType.REALDEBRID, displayName = "Real-Debrid")) }
        vm.setSourceEnabled("realdebrid", false)
        vm.setSourceSavedLinksEnabled("realdebrid", true)
        // The two toggles are separate writes, so the wait lasts until both show on the row.
        val source = awaitValue({ runBlocking { sources.getSourceById("realdebrid") }!! }) { !it.isEnabled && it.includeSavedLinks }
        assertFalse(source.isEnabled)
        assertTrue(source.includeSavedLinks)
        vm.refreshSource("realdebrid")
        // distinct() allows more than one queued entry, as long as all of them name realdebrid.
        assertEquals(listOf("realdebrid"), awaitValue({ pendingSyncs() }) { it.isNotEmpty() }.map { it.sourceInstanceId }.distinct())

        val movie = item(MediaItemType.MOVIE, "Heat.1995.mkv", "Heat")
        fun inLibrary() = runBlocking { db.mediaItemDao().observeAllMovies().first() }.any { it.item.id == movie }
        vm.setSourceEnabled("nas", false)
        // The movie added by item() leaves observeAllMovies while nas is disabled and comes back
        // once it is re-enabled.
        assertFalse(awaitValue({ inLibrary() }) { !it })
        vm.setSourceEnabled("nas", true)
        assertTrue(awaitValue({ inLibrary() }) { it })
    }

    @Test
    fun disconnectingRemovesTheSourceAndWhatOnlyItHeld() {
        val vm = settings()
        runBlocking { db.sourceInstanceDao().insert(SourceInstance(id = "nas", sourceType = SourceType.SMB, displayName = "NAS")) }
        val episode = item(MediaItemType.EPISODE, "The.Expanse.S01E01.mkv", "Dulcinea")
        val movie = item(MediaItemType.MOVIE, "Heat.1995.mkv", "Heat")
        // With wipeItems = true, both the episode and the movie added here are gone afterwards.
        vm.deleteLocalNetworkSource(runBlocking { sources.getSourceById("nas") }!!, wipeItems = true)
        assertNull(awaitValue({ runBlocking { sources.getSourceById("nas") } }) { it == null })
        assertNull(awaitValue({ runBlocking { db.mediaItemDao().getById(episode) } }) { it == null })
        assertNull(awaitValue({ runBlocking { db.mediaItemDao().getById(movie) } }) { it == null })

        runBlocking { prefs.saveTorboxApiKey("tbx-2f1c9a7e-5b3d-4e8f-9a0b-6c7d8e9f0a1b") }
        runBlocking { db.sourceInstanceDao().insert(SourceInstance(id = "torbox", sourceType = SourceType.TORBOX, displayName = "TorBox")) }
        // disconnectTorbox is called inside runBlocking, so the asserts after it need no wait.
        runBlocking { vm.disconnectTorbox(wipeItems = false) }
        assertNull(runBlocking { sources.getSourceById("torbox") })
        assertFalse(runBlocking { prefs.getIsTorboxConnected.first() })
        // Read without waiting: the health status is already NotConnected once the disconnect
        // returns.
        assertEquals(TorboxHealthStatus.NotConnected, vm.torboxHealthStatus.value)
    }

    /** T2: with Trakt connected, Settings schedules the history import; disconnecting ends both. */
    @Test
    fun disconnectingTraktClearsTheSessionAndItsHistoryImport() {
        // The expiry is one day ahead, in seconds: now/1000 + 86,400. It is saved before
        // settings() so the view model starts with Trakt connected and schedules the import.
        runBlocking { prefs.saveTraktSession("access", "refresh", System.currentTimeMillis() / 1000 + 86_400, "sample-viewer", null) }
        val vm = settings()
        val imports = { WorkManager.getInstance(context).getWorkInfosForUniqueWork(TRAKT_HISTORY_PERIODIC_WORK_NAME).get() }
        // Waits until at least one import run is scheduled or running.
        awaitValue(imports) { it.any { info -> !info.state.isFinished } }
        runBlocking { vm.disconnectTrakt() }
        assertFalse(runBlocking { prefs.isTraktConnected.first() })
        // Every run of the unique work must end as finished, and the last one as CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, awaitValue(imports) { it.all { info -> info.state.isFinished } }.last().state)
    }

    @Test
    fun healthRowsShowEachConnectedSourcesStateAndPlan() {
        runBlocking {
            // Saved before settings() so loadSettings sees both keys. The TorBox key ends up
            // Connected and "revoked-key" ends up Expired.
            prefs.saveTorboxApiKey("tbx-2f1c9a7e-5b3d-4e8f-9a0b-6c7d8e9f0a1b")
            prefs.saveAlldebridApiKey("revoked-key")
            db.sourceInstanceDao().insert(SourceInstance(id = "torbox", sourceType = SourceType.TORBOX))
            db.sourceInstanceDao().insert(SourceInstance(id = "alldebrid", sourceType = SourceType.ALLDEBRID))
        }
        val vm = settings()
        // Starts the health checks that fill the status flows below.
        vm.loadSettings()
        assertEquals(TorboxHealthStatus.Connected, vm.torboxHealthStatus.await { it == TorboxHealthStatus.Connected })
        assertEquals(AlldebridHealthStatus.Expired, vm.alldebridHealthStatus.await { it == AlldebridHealthStatus.Expired })
        // No Premiumize key was saved, so its status is read at once without waiting.
        assertEquals(PremiumizeHealthStatus.NotConnected, vm.premiumizeHealthStatus.value)
        assertTrue(vm.torboxUserPlan.await { it != null }!!.endsWith(" account"))
        // The checks also write their outcome to each source row: HEALTHY for TorBox and FAILED
        // for AllDebrid.
        assertEquals(ConnectionStatus.HEALTHY, runBlocking { sources.getSourceById("torbox") }?.lastConnectionStatus)
        assertEquals(ConnectionStatus.FAILED, runBlocking { sources.getSourceById("alldebrid") }?.lastConnectionStatus)
    }
}
