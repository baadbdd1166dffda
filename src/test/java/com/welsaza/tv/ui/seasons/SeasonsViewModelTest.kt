/*
 * Builds SeasonsViewModel by hand from real repositories over TmdbStandIn's database, with showId
 * passed through a SavedStateHandle, and checks its flows and actions against the rows they write.
 * setUp clears the DataStore and makes Anna the active admin. It then inserts Breaking Bad with
 * episodes in the order S2E1, S1E2, S1E1, so any ordering seen comes from the view model. Tests
 * subscribe the flows they read with watch and drive the main looper with awaitMain, because
 * viewModelScope works there; state reads rows straight from the database. tearDown clears the
 * ViewModelStore before it cancels scope and closes the database.
 */
package com.welsaza.tv.ui.seasons

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.MovieRecommendationRepository
import com.welsaza.tv.data.repository.PersonDetailsRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import com.welsaza.tv.util.ArtworkResolver
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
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
 * Jobs D2 (a show's seasons and episodes), D3 (watched and favourite), D4 (a cast member),
 * D5 (recommendations) and D10 (hide or delete a show) through SeasonsViewModel, with the
 * showId argument the seasons route gives it, over an in-memory database and the TMDB stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeasonsViewModelTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var preferences: UserPreferencesRepository
    private lateinit var tmdbRepository: TmdbRepository
    /**
     * Shared by UserSessionRepository and ArtworkResolver. The SupervisorJob keeps one failing
     * child from cancelling the others, and tearDown cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Keeping every view model here lets tearDown's clear() cancel their viewModelScope before the
     * database closes under them.
     */
    private val viewModels = ViewModelStore()
    private var showId = 0L
    /**
     * Maps (season, episode) to the item id, so assertions can name episodes by their numbers.
     */
    private val episodes = mutableMapOf<Pair<Int, Int>, Long>()

    @Before
    fun setUp() = runBlocking {
        TmdbStandIn.start()
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        // The DataStore outlives a test, so this drops the active user and any other preferences
        // an earlier test wrote.
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        preferences = UserPreferencesRepository(context)
        tmdbRepository = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), preferences,
        )
        db.userDao().insert(User(id = "anna", displayName = "Anna", isAdmin = true))
        preferences.setActiveUserId("anna")
        showId = TmdbStandIn.addItem(db, MediaItemType.SHOW, null, "Breaking Bad")
        // The insert order is deliberately out of season and episode order.
        for ((season, episode) in listOf(2 to 1, 1 to 2, 1 to 1)) {
            episodes[season to episode] = TmdbStandIn.addItem(
                db, MediaItemType.EPISODE, "Breaking.Bad.S0${season}E0$episode.mkv", "Episode $episode",
                parentId = showId, season = season, episode = episode,
            )
        }
    }

    @After
    fun tearDown() {
        // Must run before db.close(), or collectors still running in viewModelScope could query a
        // closed database.
        viewModels.clear()
        scope.cancel()
        db.close()
        // Removes the API host set in setUp, so it does not carry over into later tests.
        System.clearProperty(API_HOST_PROPERTY)
    }

    /**
     * Each call builds a fresh view model under the same key. ViewModelStore.put clears any
     * earlier one stored there.
     */
    private fun seasons(): SeasonsViewModel {
        val users = UserRepository(db.userDao(), db.userSettingsDao())
        val session = UserSessionRepository(users, preferences, scope)
        return SeasonsViewModel(
            db.mediaItemDao(), db.mediaUserStateDao(), db.mediaItemCreditDao(), tmdbRepository,
            MovieRecommendationRepository(db.mediaItemDao(), db.mediaItemCreditDao()),
            PersonDetailsRepository(TmdbStandIn.tmdbApi(), "test-key", db.mediaItemCreditDao(), db.mediaItemDao(), db.personDao()),
            preferences, users, ArtworkResolver(db.userSettingsDao(), session, scope),
            SavedStateHandle(mapOf("showId" to showId)),
        ).also { viewModels.put("seasons", it) }
    }

    /** Keeps the flows subscribed, as the screen's collectors do. */
    private fun SeasonsViewModel.watch(vararg flows: Flow<*>) =
        flows.forEach { flow -> viewModelScope.launch { flow.collect {} } }

    /** Runs the main looper, where viewModelScope works, until [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        // Fails with an IllegalStateException after 10 s of wall time rather than hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idleFor moves the main looper's clock 50 ms, so delayed posts run. The sleep gives
            // work on Dispatchers.Default real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Returns null when Anna has no user state row for the item.
     */
    private fun state(id: Long) = runBlocking { db.mediaUserStateDao().getByUserAndItem("anna", id) }

    @Test
    fun theSeasonsListTheirEpisodesInOrder() {
        val vm = seasons()
        vm.watch(vm.selectedSeasonEpisodes, vm.seasonNumbers, vm.showTitle)

        awaitMain { vm.selectedSeasonEpisodes.value.isNotEmpty() && vm.showTitle.value != null }
        assertEquals("Breaking Bad", vm.showTitle.value)
        // Seasons come out ascending even though season 2 was inserted first.
        assertEquals(listOf(1, 2), vm.seasonNumbers.value)
        // Nothing watched: the first season is selected.
        assertEquals(1, vm.selectedSeason.value)
        // Episode 1 comes before episode 2 even though 1x2 was inserted first.
        assertEquals(listOf(episodes[1 to 1], episodes[1 to 2]), vm.selectedSeasonEpisodes.value.map { it.item.id })

        vm.selectSeason(2)
        // The episode list follows selectSeason asynchronously, so the test waits for it to
        // change.
        awaitMain { vm.selectedSeasonEpisodes.value.map { it.item.id } == listOf(episodes[2 to 1]) }
        // getFirstEpisodeId still answers for season 1 while season 2 is selected.
        assertEquals(episodes[1 to 1], vm.getFirstEpisodeId(1))
    }

    @Test
    fun theSeasonToResumeIsSelectedFirst() {
        runBlocking {
            // With all of season 1 completed, the next episode to watch lies in season 2.
            db.mediaUserStateDao().insert(MediaUserState("anna", episodes[1 to 1]!!, isCompleted = true))
            db.mediaUserStateDao().insert(MediaUserState("anna", episodes[1 to 2]!!, isCompleted = true))
        }
        val vm = seasons()
        vm.watch(vm.selectedSeasonEpisodes, vm.resumeEpisodeId)

        // After the last watched episode comes season 2's first.
        awaitMain { vm.selectedSeason.value != null && vm.resumeEpisodeId.value != -1L }
        assertEquals(2, vm.selectedSeason.value)
        assertEquals(episodes[2 to 1], vm.resumeEpisodeId.value)
    }

    @Test
    fun aSeasonAndThenTheShowAreMarkedWatchedAndUnwatched() {
        val vm = seasons()
        vm.watch(vm.seasonsMap, vm.allEpisodesWatched)
        // Two seasons in the map means the episodes are loaded before anything is marked.
        awaitMain { vm.seasonsMap.value.size == 2 }

        vm.markSeasonWatched(1)
        // The test waits on 1x2 and then checks 1x1 straight away.
        awaitMain { state(episodes[1 to 2]!!)?.isCompleted == true }
        assertEquals(true, state(episodes[1 to 1]!!)?.isCompleted)
        // Marking season 1 creates no row at all for season 2's episode.
        assertNull(state(episodes[2 to 1]!!))

        vm.markSeasonUnwatched(1)
        // The season's last episode is written last; the toggle below waits for the whole season.
        awaitMain { state(episodes[1 to 2]!!)?.isCompleted == false }

        // Not all watched, so the toggle marks every episode watched; again, it unmarks them all.
        vm.toggleAllWatched()
        // Waiting for isTogglingAllWatched to clear makes sure the write has finished, not just
        // that the flow flipped.
        awaitMain { vm.allEpisodesWatched.value && !vm.isTogglingAllWatched.value }
        vm.toggleAllWatched()
        awaitMain { !vm.allEpisodesWatched.value && !vm.isTogglingAllWatched.value }
        // Unmarking leaves rows with isCompleted false for all three episodes, season 2's
        // included, rather than deleting them.
        assertEquals(listOf(false, false, false), episodes.values.map { state(it)?.isCompleted })
    }

    @Test
    fun theShowIsFavouritedForTheActiveUser() {
        val vm = seasons()
        vm.watch(vm.showUserState, vm.isLoading)
        // The favourite toggle waits until isLoading drops.
        awaitMain { !vm.isLoading.value }

        vm.toggleShowFavourite()
        awaitMain { state(showId)?.isFavourite == true }
        // first() takes one snapshot of the favourites, after the write awaited above.
        val favourites = runBlocking { db.mediaItemDao().observeFavouriteMoviesAndShows("anna").first() }
        assertEquals(listOf(showId), favourites.map { it.item.id })
    }

    @Test
    fun anotherProfilesFavouriteIsNotShownForTheActiveUser() {
        runBlocking {
            db.userDao().insert(User(id = "ben", displayName = "Ben", isAdmin = false))
            // Ben favourites the same show, so a row for it exists under another user.
            db.mediaUserStateDao().insert(MediaUserState("ben", showId, isFavourite = true))
        }
        val vm = seasons()
        vm.watch(vm.showUserState, vm.isLoading, vm.isAdmin)
        // The show and the active user (an admin) have both been read.
        awaitMain { !vm.isLoading.value && vm.isAdmin.value }
        // Anna has no row of her own, so Ben's favourite must not surface here.
        assertNull(vm.showUserState.value)
    }

    @Test
    fun hidingTheShowTakesItAndItsEpisodesOutOfBrowsing() {
        val vm = seasons()
        vm.watch(vm.seasonsMap)
        awaitMain { vm.seasonsMap.value.size == 2 }
        var back = false
        // The collector is launched before hideShow is called, and it sets back on any emission.
        vm.viewModelScope.launch { vm.navigateBackEvent.collect { back = true } }

        vm.hideShow()
        awaitMain { back }
        val visible = runBlocking { db.mediaItemDao().observeAllLogicalMediaItems("anna").first() }.map { it.item.id }
        // Neither the show nor its episodes remain in Anna's browsing list.
        assertEquals(emptyList<Long>(), visible)
        // Both sides are sorted, because only membership is asserted: the show and exactly its
        // three episodes.
        assertEquals(listOf(showId) + episodes.values.sorted(), runBlocking { db.mediaItemDao().observeHiddenItems().first() }.map { it.item.id }.sorted())
    }

    @Test
    fun deletingTheShowRemovesItAndItsEpisodes() {
        val vm = seasons()
        var back = false
        vm.viewModelScope.launch { vm.navigateBackEvent.collect { back = true } }

        vm.deleteShow()
        awaitMain { back }
        // The show's row is gone, and the show list is empty too.
        assertNull(runBlocking { db.mediaItemDao().getById(showId) })
        assertEquals(emptyList<Long>(), runBlocking { db.mediaItemDao().getAllShows() }.map { it.item.id })
        // Every episode row is deleted along with its show.
        assertTrue(episodes.values.all { runBlocking { db.mediaItemDao().getById(it) } == null })
    }

    @Test
    fun aCastMemberOpensWithTheirOtherTitlesInTheLibrary() {
        // Fetching with force = true before the view model is built stores the credits that
        // castAndCrew waits for.
        runBlocking { tmdbRepository.getOrFetchMetadata(showId, force = true) }
        val vm = seasons()
        vm.watch(vm.castAndCrew, vm.personDetails)
        awaitMain { vm.castAndCrew.value.isNotEmpty() }
        // first throws if the name is missing, which fails the test there.
        val cranston = vm.castAndCrew.value.first { it.personName == "Bryan Cranston" }

        vm.openPerson(cranston.personId)
        awaitMain { vm.personDetails.value != null }
        assertEquals("Bryan Cranston", vm.personDetails.value!!.name)
    }

    @Test
    fun aShowOfTheSameGenreIsRecommended() {
        val other = runBlocking {
            val meta = db.mediaMetadataV2Dao()
            // The show is given genres 18 and 80; Ozark shares only 80 with it.
            meta.insert(meta.getById(showId)!!.copy(genresCsv = "18,80"))
            TmdbStandIn.addItem(db, MediaItemType.SHOW, null, "Ozark").also { id ->
                meta.insert(meta.getById(id)!!.copy(genresCsv = "80"))
            }
        }
        val vm = seasons()
        vm.watch(vm.recommendations)

        awaitMain { vm.recommendations.value.isNotEmpty() }
        // Ozark is the only recommendation; the show whose page this is does not appear.
        assertEquals(listOf(other), vm.recommendations.value.map { it.item.item.id })
    }
}
