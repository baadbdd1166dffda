/*
 * Drives BulkFixViewModel against a real database and a TmdbRepository built on TmdbStandIn,
 * checking the selection panel's actions: onFixTapped with one item and with several, bulkHide and
 * bulkRefresh. Each test inserts items with movie(), builds the ViewModel through bulkFix(), and
 * starts collecting its event flows in its viewModelScope before acting. It then pumps the main
 * looper with awaitMain until a state or event appears, and reads the database to check what was
 * written. setUp must point the API host property at the server before any client is built, and
 * tearDown undoes it.
 */
package com.welsaza.tv.ui.settings

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.TvScreen
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import com.welsaza.tv.ui.details.TmdbSearchResult
import com.welsaza.tv.ui.settings.bulk.BulkFixViewModel
import com.welsaza.tv.ui.settings.bulk.BulkPanelMode
import com.welsaza.tv.ui.settings.bulk.BulkReassignMode
import com.welsaza.tv.ui.settings.bulk.BulkReassignPanel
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The no-metadata page's fixes (ST9) through BulkFixViewModel: Fix on one item asks for the single
 * fix, Fix on several reassigns them to a series found on TMDB (the stand-in), Hide and Refresh.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BulkFixViewModelTest {

    /**
     * The Robolectric application; the DataStore, database and preferences built in setUp all hang
     * off it.
     */
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var preferences: UserPreferencesRepository
    private lateinit var tmdbRepository: TmdbRepository
    /**
     * Scope for UserSessionRepository. SupervisorJob keeps one failed child from cancelling the
     * rest, and tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds every ViewModel bulkFix creates. Clearing it runs their onCleared and cancels the
     * collectors launched in viewModelScope. Putting a second one under the same key "bulk" clears
     * the earlier one.
     */
    private val viewModels = ViewModelStore()
    /**
     * Replaced on every bulkFix call; the hide test reads it to wait until someone is signed in.
     */
    private lateinit var session: UserSessionRepository

    @Before
    fun setUp() = runBlocking {
        // The server is started before its url is read, so every client built afterwards targets
        // it.
        TmdbStandIn.start()
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        // Wipes stored preferences so no signed-in user or setting carries over between tests. The
        // hide test depends on nobody being signed in at first.
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        preferences = UserPreferencesRepository(context)
        // Built on the same database and DAOs that the ViewModel and the assertions use, so its
        // writes are what the tests read back.
        tmdbRepository = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), preferences,
        )
    }

    @After
    fun tearDown() {
        // ViewModels and the scope are cancelled before the database closes, so no collector is
        // still running against a closed database.
        viewModels.clear()
        scope.cancel()
        db.close()
        System.clearProperty(API_HOST_PROPERTY)
    }

    private fun bulkFix(): BulkFixViewModel {
        // A fresh session for each ViewModel, built only when the ViewModel is, so it sees users
        // inserted before that point.
        session = UserSessionRepository(UserRepository(db.userDao(), db.userSettingsDao()), preferences, scope)
        return BulkFixViewModel(
            db.mediaItemDao(), db.mediaFileDao(), db.mediaMetadataV2Dao(), db.mediaUserStateDao(),
            tmdbRepository, session, TmdbStandIn.tmdbApi(), "test-key",
        ).also { viewModels.put("bulk", it) }
    }

    /**
     * Returns as soon as done holds, even before the first round. Each round advances the main
     * looper by 100 ms and sleeps 10 ms so work on Dispatchers.Default can post back. It fails
     * with "timed out" after 10 s of wall time.
     */
    private fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Returns the new item's id, which the tests pass to toggle and compare with emitted requests.
     */
    private fun movie(filename: String, title: String) =
        runBlocking { TmdbStandIn.addItem(db, MediaItemType.MOVIE, filename, title) }

    @Test
    fun fixOnOneItemAsksForTheSingleFixAndClosesThePanel() {
        val id = movie("Strange.Home.Video.mkv", "Strange Home Video")
        val vm = bulkFix()
        val requests = mutableListOf<Long>()
        // The collector starts before the tap so the request is seen when it arrives.
        vm.viewModelScope.launch { vm.singleFixRequests.collect { requests += it } }
        // Runs pending main-looper work so the collector is already running before toggle.
        shadowOf(Looper.getMainLooper()).idle()

        vm.toggle(id)
        vm.openOptions()
        assertEquals(BulkPanelMode.Options, vm.panelMode.value)
        vm.onFixTapped()

        // The request arrives through the main looper, so it is awaited rather than read at once.
        awaitMain { requests.isNotEmpty() }
        assertEquals(listOf(id), requests)
        assertEquals(BulkPanelMode.Hidden, vm.panelMode.value)
    }

    @Test
    fun fixOnSeveralReassignsTheirFilesToTheSeriesFoundOnTmdb() {
        val first = movie("Breaking.Bad.S01E01.mkv", "Breaking Bad S01E01")
        val second = movie("Breaking.Bad.S01E02.mkv", "Breaking Bad S01E02")
        // It has no season or episode marker in its name, unlike the two above.
        val noMarkers = movie("Breaking.Bad.Pilot.Commentary.mkv", "Commentary")
        val vm = bulkFix()
        val reassigned = mutableListOf<Int>()
        // Collects the count each successful apply emits.
        vm.viewModelScope.launch { vm.reassignSuccess.collect { reassigned += it } }

        listOf(first, second, noMarkers).forEach(vm::toggle)
        vm.openOptions()
        vm.onFixTapped()
        assertEquals(BulkPanelMode.Reassign, vm.panelMode.value)
        // The preview is built asynchronously, one entry per selected item. The list asserted
        // below follows the toggle order.
        awaitMain { vm.reassignPreview.value.size == 3 }
        // The file without episode markers is listed as skipped.
        assertEquals(listOf(true, true, false), vm.reassignPreview.value.map { it.hasAnyMapping })

        vm.onSearchQueryChanged("breaking bad")
        awaitMain { vm.searchResults.value.isNotEmpty() }
        val show = (vm.searchResults.value.single() as TmdbSearchResult.TvShow).show
        vm.onShowSelected(show)
        assertEquals(BulkReassignMode.Confirm, vm.reassignMode.value)
        vm.applyReassign()

        awaitMain { reassigned.isNotEmpty() }
        // Only the two files with markers are counted; the skipped one is not.
        assertEquals(listOf(2), reassigned)
        awaitMain { vm.panelMode.value == BulkPanelMode.Hidden }
        runBlocking {
            // The show row is looked up by the TMDB id of the picked show; !! fails the test if no
            // show was created.
            val showId = db.mediaItemDao().findShowIdByTmdbId(1396L)!!
            for ((episode, filename) in listOf(1 to "Breaking.Bad.S01E01.mkv", 2 to "Breaking.Bad.S01E02.mkv")) {
                // Each file must now hang off the season 1 episode item matching its number, and
                // off nothing else.
                val item = db.mediaItemDao().findExistingItem(MediaItemType.EPISODE, showId, 1, episode)!!
                assertEquals(listOf(filename), db.mediaFileDao().getFilesByItemId(item.id).map { it.filename })
            }
            // The emptied items are gone; the one without markers stays as it was.
            assertNull(db.mediaItemDao().getById(first))
            assertNull(db.mediaItemDao().getById(second))
            // The unmarked item still has its one file.
            assertEquals(1, db.mediaFileDao().getFilesByItemId(noMarkers).size)
        }
        // A successful apply also empties the selection.
        assertTrue(vm.selectedIds.value.isEmpty())
    }

    @Test
    fun theConfirmStepListsAFileNameWithAPercentSign() {
        // Both names contain a percent sign. The panel test checks that the name is shown exactly
        // as written, next to its episode.
        val ids = listOf(movie("Show 100% S01E01.mkv", "Show 100%"), movie("Show 100% S01E02.mkv", "Show 100%"))
        val vm = bulkFix()
        ids.forEach(vm::toggle)
        vm.openOptions()
        vm.onFixTapped()
        awaitMain { vm.reassignPreview.value.size == 2 }
        vm.onSearchQueryChanged("breaking bad")
        awaitMain { vm.searchResults.value.isNotEmpty() }
        vm.onShowSelected((vm.searchResults.value.single() as TmdbSearchResult.TvShow).show)

        // The confirm step as the panel shows it: each file with the episode it becomes.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Hosts the real composable in a plain ComponentActivity, so the text asserted is what the
        // panel draws.
        activity.setContent { BulkReassignPanel(vm) }
        TvScreen.settle(1_000)
        // The collected texts are used as the failure message, so a mismatch shows what the panel
        // drew.
        assertTrue(TvScreen.texts().toString(), "Show 100% S01E02.mkv → S01E02" in TvScreen.texts())
    }

    @Test
    fun hideHidesTheSelectedItemsForTheSignedInUserOnly() {
        val id = movie("Strange.Home.Video.mkv", "Strange Home Video")
        val vm = bulkFix()
        val events = mutableListOf<String>()
        vm.viewModelScope.launch { vm.userEvents.collect { events += it } }

        // Nobody signed in: nothing is hidden.
        vm.toggle(id)
        // With no user in the session, bulkHide only emits a message and writes no user-state row.
        vm.bulkHide()
        awaitMain { events.isNotEmpty() }
        assertEquals("Sign in to hide items.", events.single())
        assertNull(runBlocking { db.mediaUserStateDao().getByUserAndItem("anna", id) })

        runBlocking { db.userDao().insert(User(id = "anna", displayName = "Anna", isAdmin = true)) }
        // Storing this ViewModel under the same key clears the first one. Its new session is
        // created after anna's row exists.
        val signedIn = bulkFix()
        awaitMain { session.currentUser.value != null }
        signedIn.toggle(id)
        signedIn.bulkHide()
        // The hidden flag is read per user and item, so it applies to anna alone.
        awaitMain { runBlocking { db.mediaUserStateDao().getByUserAndItem("anna", id) }?.isHidden == true }
    }

    @Test
    fun refreshMatchesTheSelectedItemsOnTmdb() {
        val id = movie("The.Matrix.1999.mkv", "The Matrix")
        val vm = bulkFix()
        val events = mutableListOf<String>()
        vm.viewModelScope.launch { vm.userEvents.collect { events += it } }

        vm.toggle(id)
        vm.bulkRefresh()

        // Two user events are expected; only the last one, the result text, is checked.
        awaitMain { events.size == 2 }
        assertEquals("Refreshed 1 item.", events.last())
        // The refresh stores the TMDB id that the search matched on the item's metadata row.
        assertEquals(603L, runBlocking { db.mediaMetadataV2Dao().getById(id) }?.tmdbId)
    }
}
