/*
 * Runs MoviesViewModel over BrowseLibrary's database with the session and sync manager from
 * LibraryGraph, as user "admin" after the DataStore is emptied. The three flows read by the test
 * get collectors in viewModelScope, so they stay subscribed while awaitValue polls their current
 * values. tearDown clears the view model, cancels the shared scope and closes the library, in that
 * order.
 */
package com.welsaza.tv.ui.movies

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.ui.BrowseLibrary
import com.welsaza.tv.ui.LibraryGraph
import com.welsaza.tv.ui.awaitValue
import com.welsaza.tv.ui.components.LoadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job B3 (the Movies tab) through MoviesViewModel over the shared browsing library. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoviesTabTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val library = BrowseLibrary()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds the view model so tearDown can clear it and cancel its viewModelScope.
     */
    private val viewModels = ViewModelStore()

    @After
    fun tearDown() {
        viewModels.clear()
        scope.cancel()
        library.close()
    }

    @Test
    fun theTabListsMoviesWithACollectionAsOneTileAndKeepsTheChosenLayout() {
        val prefs = UserPreferencesRepository(context)
        runBlocking {
            // Emptied first so the active user set next is the only saved preference.
            context.dataStore.edit { it.clear() }
            prefs.setActiveUserId("admin")
        }
        val db = library.db
        val g = LibraryGraph(context, db, prefs, scope)
        val vm = MoviesViewModel(db.mediaItemDao(), db.mediaCollectionV2Dao(), db.userSettingsDao(), g.session, prefs, g.syncManager)
        viewModels.put("movies", vm)
        // Without a collector these flows need not produce anything, and the awaits below would
        // only see their initial values.
        listOf(vm.moviesLoadState, vm.viewType, vm.totalMovieCount).forEach { flow -> vm.viewModelScope.launch { flow.collect {} } }

        val loaded = awaitValue({ vm.moviesLoadState.value }) { it is LoadState.Loaded }
        // The library's two collection movies show as one tile beside Heat.
        assertEquals(listOf("Alien Collection", "Heat"), (loaded as LoadState.Loaded).items.map { it.title })
        // The total counts movies, not tiles: three movies behind the two tiles above.
        assertEquals(3, awaitValue({ vm.totalMovieCount.value }) { it == 3 })

        // The chosen layout is read back through viewType until it reports GRID.
        vm.setViewType(LayoutViewType.GRID)
        assertEquals(LayoutViewType.GRID, awaitValue({ vm.viewType.value }) { it == LayoutViewType.GRID })
    }
}
