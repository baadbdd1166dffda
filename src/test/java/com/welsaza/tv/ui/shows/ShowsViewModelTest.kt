/*
 * Builds a ShowsViewModel per profile over BrowseLibrary's database and a LibraryGraph, and polls
 * its shows and continueWatchingEpisodeByShowId values with awaitValue. The test adds a US TV-MA
 * show, a user "kid" at age level 12 and an episode with a resume point for "admin". It then
 * expects admin to see both shows and that episode, and the kid to see only the other show.
 */
package com.welsaza.tv.ui.shows

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.User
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job B4 (the TV Shows tab) through ShowsViewModel over the shared browsing library: the shows a
 * profile may watch, each with the episode to continue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShowsViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val library = BrowseLibrary()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val viewModels = ViewModelStore()

    /**
     * Models are cleared first, which cancels their viewModelScope collectors before the scope and
     * the database close; the host property is removed so later tests don't inherit it.
     */
    @After
    fun tearDown() {
        viewModels.clear()
        scope.cancel()
        library.close()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /**
     * Clears the whole DataStore and makes userId the active user before building the graph, so
     * the admin's checks must be done before the kid's model is made; the model is kept under
     * userId so tearDown can clear it.
     */
    private fun shows(userId: String): ShowsViewModel {
        val prefs = UserPreferencesRepository(context)
        runBlocking {
            context.dataStore.edit { it.clear() }
            prefs.setActiveUserId(userId)
        }
        val g = LibraryGraph(context, library.db, prefs, scope)
        return ShowsViewModel(library.db.mediaItemDao(), library.db.userSettingsDao(), g.session, prefs, g.syncManager).also { vm ->
            viewModels.put(userId, vm)
            // An empty collector keeps a subscriber on each flow while the test reads .value.
            listOf(vm.shows, vm.continueWatchingEpisodeByShowId).forEach { flow -> vm.viewModelScope.launch { flow.collect {} } }
        }
    }

    @Test
    fun aProfileSeesTheShowsItsAgeAllowsWithTheEpisodeToContinue() {
        TmdbStandIn.start()
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        val db = library.db
        val mature = runBlocking {
            val id = library.item(MediaItemType.SHOW, "Breaking Bad", 2008)
            // Re-inserts the new show's metadata row with a US TV-MA certification.
            db.mediaMetadataV2Dao().insert(db.mediaMetadataV2Dao().getById(id)!!.copy(certification = "TV-MA", certificationCountry = "US"))
            db.userDao().insert(User(id = "kid", displayName = "Kid", ageRestrictionLevel = 12))
            // The episode hangs under library.show, not under the new show, and resume is read by
            // that id below.
            val episode = db.mediaItemDao().insert(MediaItem(type = MediaItemType.EPISODE, parentId = library.show, seasonNumber = 1, episodeNumber = 3))
            db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = episode, title = "Remember the Cant"))
            // Only admin has this state: 600,000 of 2,400,000 ms is a quarter of the way in.
            db.mediaUserStateDao().insert(MediaUserState("admin", episode, resumePositionMs = 600_000, durationMs = 2_400_000, lastPlayedAt = System.currentTimeMillis()))
            id
        }
        val admin = shows("admin")
        // Compared as sets, so the order of the list doesn't matter.
        assertEquals(setOf("The Expanse", "Breaking Bad"), awaitValue({ admin.shows.value }) { it.size == 2 }.map { it.metadata?.title }.toSet())
        val resume = awaitValue({ admin.continueWatchingEpisodeByShowId.value }) { it.isNotEmpty() }
        assertEquals("Remember the Cant", resume[library.show]?.metadata?.title)

        // A TV-MA show stays out of a 12-year-old's tab.
        val kid = shows("kid")
        assertEquals(listOf("The Expanse"), awaitValue({ kid.shows.value }) { it.isNotEmpty() }.map { it.metadata?.title })
        // Checks by id too, not only by title.
        assertEquals(false, kid.shows.value.any { it.item.id == mature })
    }
}
