/*
 * Tests the four dashboard rows of DashboardViewModel. The data is BrowseLibrary plus two episodes
 * of the show, a resume position on Heat and a favourite on Alien, all stored for the admin user.
 * The ViewModel is wired from LibraryGraph with TMDB sent to TmdbStandIn and is registered in a
 * ViewModelStore so tearDown clears it. Its row flows are collected on viewModelScope, and each
 * row is awaited in turn. Removing Heat from continue watching must then empty the play-next row.
 */
package com.welsaza.tv.ui.dashboard

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import com.welsaza.tv.ui.BrowseLibrary
import com.welsaza.tv.ui.LibraryGraph
import com.welsaza.tv.ui.awaitValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job B2 (the home dashboard) through DashboardViewModel over the shared browsing library. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DashboardViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val library = BrowseLibrary()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Clearing the store in tearDown cancels the ViewModel's viewModelScope before the scope and
     * database are closed.
     */
    private val viewModels = ViewModelStore()

    @After
    fun tearDown() {
        viewModels.clear()
        scope.cancel()
        library.close()
    }

    @Test
    fun theRowsShowWhatWasWatchedAddedAndFavouritedAndAnItemLeavesContinueWatching() {
        val db = library.db
        val prefs = UserPreferencesRepository(context)
        TmdbStandIn.start()
        // The property is process-wide and makes ApiHostInterceptor route requests to the local
        // server, so it is cleared again at the end of the test.
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        val now = System.currentTimeMillis()
        runBlocking {
            context.dataStore.edit { it.clear() }
            // admin is the profile that every user-state row below is written for and that the
            // rows are read for.
            prefs.setActiveUserId("admin")
            for (episode in 1..2) {
                // Episodes 1 and 2 of season 1 are placed under library.show, so the recently
                // added episodes row has two new items from one show.
                val id = db.mediaItemDao().insert(MediaItem(type = MediaItemType.EPISODE, parentId = library.show, seasonNumber = 1, episodeNumber = episode))
                db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = "Episode $episode"))
            }
            // 600,000 of 6,000,000 ms is 10 percent watched, with lastPlayedAt set to now; this
            // row is what puts Heat in play next.
            db.mediaUserStateDao().insert(MediaUserState("admin", library.heat, resumePositionMs = 600_000, durationMs = 6_000_000, lastPlayedAt = now))
            db.mediaUserStateDao().insert(MediaUserState("admin", library.alien, isFavourite = true))
        }
        // The graph is built only after the rows above are written, and it shares this test's
        // scope, so tearDown's cancel also stops its work.
        val g = LibraryGraph(context, db, prefs, scope)
        val vm = DashboardViewModel(db.mediaItemDao(), db.mediaUserStateDao(), g.tmdb, prefs, g.artwork, g.session, g.channels, g.syncManager)
        viewModels.put("dashboard", vm)
        listOf(vm.playNextItems, vm.recentlyAddedMovies, vm.recentlyAddedEpisodes, vm.favouriteItems)
            .forEach { flow -> vm.viewModelScope.launch { flow.collect {} } }
        fun titles(items: List<com.welsaza.tv.data.db.models.LogicalMediaItem>) = items.map { it.metadata?.title }

        assertEquals(listOf("Heat"), titles(awaitValue({ vm.playNextItems.value }) { it.isNotEmpty() }))
        // The row takes only top-level movies, not the show.
        assertEquals(setOf("Alien", "Aliens", "Heat"), titles(awaitValue({ vm.recentlyAddedMovies.value }) { it.size == 3 }).toSet())
        // The show's two new episodes make one tile of the show.
        val episodes = awaitValue({ vm.recentlyAddedEpisodes.value }) { it.isNotEmpty() }
        val tile = episodes.single()
        // The row may return the two episodes as a Group of the show or as a Single episode, so
        // either form must point at library.show.
        assertEquals(library.show, if (tile is EpisodeCarouselItem.Group) tile.parentId else (tile as EpisodeCarouselItem.Single).episode.item.parentId)
        assertEquals(listOf("Alien"), titles(awaitValue({ vm.favouriteItems.value }) { it.isNotEmpty() }))

        vm.removeFromContinueWatching(library.heat)
        // awaitValue returns the last value when time runs out, so the outer isEmpty is the check
        // that fails if the row never clears.
        assertTrue(awaitValue({ vm.playNextItems.value }) { it.isEmpty() }.isEmpty())
        System.clearProperty(API_HOST_PROPERTY)
    }
}
