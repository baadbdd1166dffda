/*
 * Drives MetadataOverrideViewModel and BulkEpisodeReclassifyViewModel under Robolectric and checks
 * what each leaves in an in-memory database from TmdbStandIn. setUp starts TmdbStandIn, points
 * API_HOST_PROPERTY at its url and empties the DataStore before building the repositories. The
 * repositories, DAOs and TmdbStandIn API are then shared by every view model a test builds. Each
 * view model is registered through keep, so tearDown clears it and cancels its viewModelScope
 * before the database closes. The view models finish their work on the main looper and on other
 * threads, so tests poll with awaitMain.
 */
package com.welsaza.tv.ui.details

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs D7 (fix the match by a manual TMDB search) and D9 (split a movie pack into episodes)
 * through their ViewModels, over an in-memory database and the TMDB stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetadataFixTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var preferences: UserPreferencesRepository
    private lateinit var tmdbRepository: TmdbRepository
    /**
     * Every view model made through keep ends up here so tearDown can clear them all in one call.
     */
    private val viewModels = ViewModelStore()

    @Before
    fun setUp() = runBlocking {
        TmdbStandIn.start()
        // TmdbStandIn.start() runs first so its url is ready when the host property is set.
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        // Preferences saved by another test would otherwise carry into this one, since the
        // repositories read the same DataStore.
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        preferences = UserPreferencesRepository(context)
        // One TmdbRepository is shared by both view models and by the
        // TmdbCollectionRepository-backed override view model, all over the same db.
        tmdbRepository = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), preferences,
        )
    }

    @After
    fun tearDown() {
        // View models are cleared before the database closes, so their coroutines stop before the
        // DAOs they use go away.
        viewModels.clear()
        db.close()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /**
     * Registers vm under key and hands it back; a second put under the same key clears the earlier
     * view model.
     */
    private fun <T : ViewModel> keep(key: String, vm: T): T = vm.also { viewModels.put(key, it) }

    /** Runs the main looper, where viewModelScope and the search debounce work, until [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        // The deadline is in wall-clock time, ten seconds, and check fails the test with "timed
        // out" when it passes.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Each pass moves the looper clock 100 ms, so debounce delays elapse after a few
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep lets database and network work on other threads finish and post
            // back to the main looper.
            Thread.sleep(10)
        }
    }

    /**
     * The item id reaches the view model through SavedStateHandle under "mediaItemId", the key it
     * reads on creation.
     */
    private fun metadataOverride(itemId: Long) = keep(
        "override", MetadataOverrideViewModel(
            SavedStateHandle(mapOf("mediaItemId" to itemId)), TmdbStandIn.tmdbApi(), "test-key",
            db.mediaItemDao(), db.mediaMetadataV2Dao(), tmdbRepository,
            TmdbCollectionRepository(
                db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaMetadataV2Dao(),
                db.mediaCollectionV2Dao(), preferences,
            ),
            preferences,
        )
    )

    /**
     * Both return null when the row does not exist, which the wait conditions rely on.
     */
    private fun metadata(id: Long) = runBlocking { db.mediaMetadataV2Dao().getById(id) }
    private fun item(id: Long) = runBlocking { db.mediaItemDao().getById(id) }

    @Test
    fun aMovieIsMatchedByHandAfterASearchWithNoResult() {
        val id = runBlocking { TmdbStandIn.addItem(db, MediaItemType.MOVIE, "dream.heist.mkv", "dream heist") }
        val vm = metadataOverride(id)

        vm.onSearchQueryChanged("dream heist")
        // Past the debounce the search runs; it comes back with nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Waiting on isSearching going false makes the empty list below mean "searched, no hits"
        // and not "not searched yet".
        awaitMain { !vm.isSearching.value }
        assertEquals(emptyList<TmdbSearchResult>(), vm.searchResults.value)

        // No explicit idle here; awaitMain's 100 ms steps carry the clock past the debounce.
        vm.onSearchQueryChanged("inception")
        awaitMain { vm.searchResults.value.isNotEmpty() }
        val inception = vm.searchResults.value.single()
        assertEquals("Inception" to "2010", inception.title to inception.releaseYear)

        // Choosing a result writes the chosen metadata to the item, which is polled by title
        // below.
        vm.onResultSelected(inception)
        awaitMain { metadata(id)?.title == "Inception" }
        val m = metadata(id)!!
        // The hand-picked match is marked USER both on the metadata row and, below, on the item's
        // identity.
        assertEquals(27205L to MetadataSource.USER, m.tmdbId to m.metadataSource)
        assertEquals(2010, m.releaseYear)
        assertEquals(IdentitySource.USER, item(id)!!.identitySource)
    }

    @Test
    fun anEpisodeIsPlacedOnTheEpisodePickedFromTheShow() {
        val id = runBlocking {
            TmdbStandIn.addItem(db, MediaItemType.EPISODE, "bb.pilot.mkv", "bb pilot", season = 9, episode = 9)
        }
        val vm = metadataOverride(id)
        // The filter is set from the item's stored type, so the search waits until the view model
        // has loaded the item.
        awaitMain { vm.searchFilter.value == OverrideItemType.EPISODE }

        vm.onSearchQueryChanged("breaking")
        awaitMain { vm.searchResults.value.isNotEmpty() }
        vm.onResultSelected(vm.searchResults.value.single())
        // Picking a show switches the panel to the episode picker, which loads rows; all three
        // conditions must hold before a row can be chosen.
        awaitMain { vm.mode.value == OverridePanelMode.EpisodePicker && !vm.isLoadingEpisodes.value && vm.episodeRows.value.isNotEmpty() }
        // The rows mix EpisodeRow with other kinds; the item starts at season 9 episode 9, so
        // landing on 1x1 shows the pick took effect.
        val pilot = vm.episodeRows.value.filterIsInstance<EpisodePickerRow.EpisodeRow>()
            .first { it.seasonNumber == 1 && it.episodeNumber == 1 }

        vm.onEpisodeSelected(pilot)
        awaitMain { metadata(id)?.title == "Pilot" }
        val episode = item(id)!!
        assertEquals(1 to 1, episode.seasonNumber to episode.episodeNumber)
        // The show is looked up by its TMDB id; the episode must be parented to that show row.
        val show = runBlocking { db.mediaItemDao().findShowIdByTmdbId(1396L) }
        assertNotNull(show)
        assertEquals(show, episode.parentId)
    }

    /**
     * Same SavedStateHandle key as metadataOverride, so both view models find their item the same
     * way.
     */
    private fun bulkSplit(itemId: Long) = keep(
        "split", BulkEpisodeReclassifyViewModel(
            SavedStateHandle(mapOf("mediaItemId" to itemId)), TmdbStandIn.tmdbApi(), "test-key",
            db.mediaItemDao(), db.mediaFileDao(), db.mediaMetadataV2Dao(), tmdbRepository,
        )
    )

    /** A "movie" holding the given files of one pack, as a scan leaves a season pack. */
    private fun pack(vararg filenames: String, packName: String = "Breaking Bad Complete Series"): Long = runBlocking {
        // Media files reference a source instance by id, so "nas" is inserted before the files.
        db.sourceInstanceDao().insert(SourceInstance(id = "nas", sourceType = SourceType.SMB))
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, null, "Breaking Bad Complete Series")
        // Every file gets a path under /media/pack/, its lowercase copy in pathLower, and the
        // shared packName.
        filenames.forEach { name ->
            db.mediaFileDao().insert(
                MediaFile(
                    mediaItemId = id, sourceInstanceId = "nas", path = "/media/pack/$name",
                    pathLower = "/media/pack/$name".lowercase(), filename = name, source = MediaSource.SMB,
                    packName = packName,
                )
            )
        }
        id
    }

    @Test
    fun aPackSplitsIntoEpisodesOfThePickedShowAndGoesAway() {
        val packId = pack("Breaking Bad - Ep01.mkv", "Breaking Bad - Ep02.mkv")
        val vm = bulkSplit(packId)

        // The search box is filled from the pack's name without its pack words, and searched.
        awaitMain { vm.searchResults.value.isNotEmpty() }
        assertEquals("Breaking Bad", vm.searchQuery.value)
        // Episode numbers come from the filenames in file order: Ep01 gives 1 and Ep02 gives 2.
        assertEquals(listOf(1, 2), vm.mappings.value.map { it.episodeNumber })

        // The cast fails unless the single search result is a TV show.
        vm.onShowSelected((vm.searchResults.value.single() as TmdbSearchResult.TvShow).show)
        vm.applyBulkSplit()
        // Once every file has moved to an episode the pack item is deleted, which ends the wait.
        awaitMain { item(packId) == null }

        val showId = runBlocking { db.mediaItemDao().findShowIdByTmdbId(1396L) }!!
        val episodes = runBlocking { db.mediaItemDao().getEpisodesByParent(showId) }
        // The mappings carry no season, and both episodes land in season 1 under the picked show.
        assertEquals(listOf(1 to 1, 1 to 2), episodes.map { it.seasonNumber to it.episodeNumber })
        // Each episode holds exactly the file whose number it took.
        val files = episodes.map { ep -> runBlocking { db.mediaFileDao().getFilesByItemId(ep.id) }.map { it.filename } }
        assertEquals(listOf(listOf("Breaking Bad - Ep01.mkv"), listOf("Breaking Bad - Ep02.mkv")), files)
    }

    @Test
    fun aDottedPackNameIsSearchedByItsParsedTitle() {
        // The dotted pack name "Breaking.Bad.2008.Box" is parsed to the title "Breaking Bad",
        // dropping the year and the pack word.
        val vm = bulkSplit(pack("Breaking.Bad.2008.Ep01.mkv", packName = "Breaking.Bad.2008.Box"))
        awaitMain { vm.searchResults.value.isNotEmpty() }
        assertEquals("Breaking Bad", vm.searchQuery.value)
    }

    @Test
    fun aFileWithNoEpisodeNumberKeepsThePack() {
        val packId = pack("Breaking Bad - Ep01.mkv", "Breaking Bad - Extras.mkv")
        val vm = bulkSplit(packId)
        awaitMain { vm.searchResults.value.isNotEmpty() }
        // "Extras" carries no episode number, so its mapping stays null.
        assertEquals(listOf(1, null), vm.mappings.value.map { it.episodeNumber })

        vm.onShowSelected((vm.searchResults.value.single() as TmdbSearchResult.TvShow).show)
        vm.applyBulkSplit()
        // The pack is not deleted here, so the test waits on its file count dropping from two to
        // one instead.
        awaitMain { runBlocking { db.mediaFileDao().countByMediaItemId(packId) } == 1 }
        // The show row is polled separately, since the file move and the show creation are awaited
        // independently.
        awaitMain { runBlocking { db.mediaItemDao().findShowIdByTmdbId(1396L) } != null }

        // The unmapped file stays on the pack, which is kept.
        assertNotNull(item(packId))
        assertEquals(listOf("Breaking Bad - Extras.mkv"), runBlocking { db.mediaFileDao().getFilesByItemId(packId) }.map { it.filename })
    }
}
