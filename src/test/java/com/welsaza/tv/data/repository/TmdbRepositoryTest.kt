/*
 * Drives TmdbRepository.getOrFetchMetadata and findOrCreateShowByTmdbId against TmdbStandIn and an
 * in-memory database, then reads back the MediaMetadataV2 and credit rows. Each test adds items
 * with TmdbStandIn.addItem, giving a file name and a title, and usually forces a fetch. It then
 * checks ids, text, artwork URLs and credits through the metadata and credits helpers. Several
 * tests write a metadata row first to check what a fetch keeps: NFO text, a USER match, a local
 * edit, or a show already refreshed in the same sync.
 */
package com.welsaza.tv.data.repository

import android.app.Application
import androidx.datastore.preferences.core.edit
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.ShowStatus
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.data.sync.MetadataScanManager
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TmdbRepositoryTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var preferences: UserPreferencesRepository
    private lateinit var repository: TmdbRepository

    @Before
    fun setUp() = runBlocking {
        // The certification country follows the device's region.
        Locale.setDefault(Locale.US)
        TmdbStandIn.start()
        // Points API calls at TmdbStandIn and is cleared again in tearDown.
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        preferences = UserPreferencesRepository(context)
        repository = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), preferences,
        )
    }

    @After
    fun tearDown() {
        db.close()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /**
     * The !! fails the test outright when no metadata row exists.
     */
    private suspend fun metadata(id: Long) = db.mediaMetadataV2Dao().getById(id)!!

    /**
     * A set of (name, character, job) triples, so order does not matter. Cast rows carry a null
     * job and crew rows a null character.
     */
    private suspend fun credits(id: Long) =
        db.mediaItemCreditDao().getCreditsForItem(id).map { Triple(it.personName, it.character, it.job) }.toSet()

    @Test
    fun movieFileNameIsIdentifiedWithCastCollectionAndArtwork() = runBlocking {
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.1999.1080p.BluRay.x264.mkv", "The Matrix")

        repository.getOrFetchMetadata(id, force = true)

        val m = metadata(id)
        assertEquals(603L, m.tmdbId)
        assertEquals(2344L, m.tmdbCollectionId)
        assertEquals("The Matrix", m.title)
        assertEquals("Welcome to the Real World.", m.tagline)
        assertEquals(1999, m.releaseYear)
        assertEquals(136, m.runtimeMinutes)
        // The certification country is "US" because setUp set Locale.US.
        assertEquals("R" to "US", m.certification to m.certificationCountry)
        // Genres are stored as comma-joined ids.
        assertEquals("28,878", m.genresCsv)
        assertEquals(MetadataSource.TMDB to FetchState.OK, m.metadataSource to m.fetchState)
        // English poster over German, raster logo over SVG, untitled backdrops only.
        assertEquals("https://image.tmdb.org/t/p/w342/the-matrix-poster.jpg", m.remotePosterUrl)
        assertEquals("https://image.tmdb.org/t/p/w500/the-matrix-logo.png", m.remoteLogoUrl)
        assertEquals("https://image.tmdb.org/t/p/original/the-matrix-backdrop.jpg", m.remoteBackdropUrl)
        assertEquals("https://image.tmdb.org/t/p/original/the-matrix-landscape.jpg", m.remoteThumbUrl)
        assertEquals(
            setOf(
                Triple("Keanu Reeves", "Neo", null), Triple("Laurence Fishburne", "Morpheus", null),
                Triple("Lana Wachowski", null, "Director"), Triple("Lilly Wachowski", null, "Director"),
            ),
            credits(id),
        )
        // The stored poster URL is served, as a PNG.
        val poster = TmdbStandIn.client.newCall(Request.Builder().url(m.remotePosterUrl!!).build()).execute()
        // use closes the response after its Content-Type header is read.
        assertEquals("image/png", poster.use { it.header("Content-Type") })
    }

    /**
     * Both films share cast members. Fetching the second must not take the credits away from the
     * first.
     */
    @Test
    fun aCastMemberSharedWithALaterTitleStaysCreditedOnBoth() = runBlocking {
        val matrix = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.1999.mkv", "The Matrix")
        repository.getOrFetchMetadata(matrix, force = true)
        val reloaded = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.Reloaded.2003.mkv", "The Matrix Reloaded")
        repository.getOrFetchMetadata(reloaded, force = true)

        val neo = Triple("Keanu Reeves", "Neo", null)
        assertTrue(neo in credits(matrix) && neo in credits(reloaded))
        // Exactly 2 matches shows the first title's directors were neither dropped nor duplicated
        // by the second fetch.
        assertEquals(2, db.mediaItemCreditDao().getCreditsForItem(matrix).count { it.personName.endsWith("Wachowski") })
    }

    @Test
    fun episodeFileNameIdentifiesTheEpisodeAndRefreshesItsShow() = runBlocking {
        // The show item has no file name; only the episode carries one.
        val showId = TmdbStandIn.addItem(db, MediaItemType.SHOW, null, "Breaking Bad")
        val episodeId = TmdbStandIn.addItem(
            db, MediaItemType.EPISODE, "Breaking.Bad.S01E01.720p.HDTV.x264.mkv", "Episode 1",
            parentId = showId, season = 1, episode = 1,
        )

        // Only the episode is fetched, yet the show's row is filled as well.
        repository.getOrFetchMetadata(episodeId, force = true)

        val episode = metadata(episodeId)
        // The episode stores 1396, the same id as its show below.
        assertEquals(1396L, episode.tmdbId)
        assertEquals("Pilot", episode.title)
        assertEquals("2008-01-20", episode.episodeAirDate)
        assertEquals(58, episode.runtimeMinutes)
        assertEquals("https://image.tmdb.org/t/p/original/breaking-bad-s01e01.jpg", episode.remoteThumbUrl)
        assertEquals("https://image.tmdb.org/t/p/w500/breaking-bad-logo.png", episode.remoteLogoUrl)
        assertEquals(
            setOf(
                Triple("Max Arciniega", "Krazy-8", null), Triple("Vince Gilligan", null, "Director"),
                Triple("Vince Gilligan", null, "Writer"),
            ),
            credits(episodeId),
        )

        val show = metadata(showId)
        assertEquals(1396L, show.tmdbId)
        assertEquals("Breaking Bad", show.title)
        assertEquals("tt0903747", show.imdbId)
        // The show's rating also uses the US country set in setUp.
        assertEquals("TV-MA" to "US", show.certification to show.certificationCountry)
        assertEquals(ShowStatus.ENDED, show.showStatus)
        assertEquals("AMC", show.networkName)
        assertEquals(5 to 62, show.numberOfSeasons to show.numberOfEpisodes)
        assertEquals("https://image.tmdb.org/t/p/w342/breaking-bad-poster.jpg", show.remotePosterUrl)
        // Show cast comes from aggregate credits, named by the role with the most episodes.
        assertEquals(
            setOf(Triple("Bryan Cranston", "Walter White", null), Triple("Aaron Paul", "Jesse Pinkman", null)),
            credits(showId),
        )
    }

    /**
     * Both calls share one refreshedShowsThisSync set. The first call refreshes the show and
     * records it there, so the second call must leave the show alone.
     */
    @Test
    fun siblingEpisodesOfOneSyncRewriteTheirShowOnce() = runBlocking {
        val showId = TmdbStandIn.addItem(db, MediaItemType.SHOW, null, "Breaking Bad")
        val first = TmdbStandIn.addItem(db, MediaItemType.EPISODE, "Breaking.Bad.S01E01.mkv", "E1", showId, 1, 1)
        val second = TmdbStandIn.addItem(db, MediaItemType.EPISODE, "Breaking.Bad.S01E02.mkv", "E2", showId, 1, 2)
        val refreshed = mutableSetOf<Long>()

        repository.getOrFetchMetadata(first, force = true, refreshedShowsThisSync = refreshed)
        // Renames the show between the two calls. The rename survives only if the second call
        // skips the show.
        db.mediaMetadataV2Dao().insert(metadata(showId).copy(title = "Renamed"))
        repository.getOrFetchMetadata(second, force = true, refreshedShowsThisSync = refreshed)

        // The second episode is still fetched and gets its own title.
        assertEquals("Cat's in the Bag...", metadata(second).title)
        assertEquals("Renamed", metadata(showId).title)
    }

    @Test
    fun nfoTextWinsOverTmdbWhileIdsAndArtworkAreFilledIn() = runBlocking {
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.1999.mkv", "The Matrix")
        // As NfoApplier leaves a movie whose NFO names its TMDB id.
        db.mediaMetadataV2Dao().insert(
            metadata(id).copy(
                tmdbId = 603, metadataSource = MetadataSource.NFO, title = "The Matrix (Director's Cut)",
                overview = "From the NFO.", releaseYear = 1998, certification = "NR",
            )
        )

        // The row already has a tmdbId and source NFO. The fetch must keep the NFO's title,
        // overview, year and certification while adding the collection id, poster and credits.
        repository.getOrFetchMetadata(id, force = true)

        val m = metadata(id)
        assertEquals(MetadataSource.NFO, m.metadataSource)
        assertEquals("The Matrix (Director's Cut)", m.title)
        assertEquals("From the NFO.", m.overview)
        assertEquals(1998 to "NR", m.releaseYear to m.certification)
        assertEquals(2344L, m.tmdbCollectionId)
        assertEquals("https://image.tmdb.org/t/p/w342/the-matrix-poster.jpg", m.remotePosterUrl)
        assertTrue(Triple("Keanu Reeves", "Neo", null) in credits(id))
    }

    @Test
    fun manualMatchIsKeptOnAForcedRefresh() = runBlocking {
        // The file name would find The Matrix; the user chose Inception.
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.1999.mkv", "The Matrix")
        // A USER source with tmdbId 27205 overrides the file name, which on its own would find
        // 603.
        db.mediaMetadataV2Dao().insert(metadata(id).copy(tmdbId = 27205, metadataSource = MetadataSource.USER))

        repository.getOrFetchMetadata(id, force = true)

        val m = metadata(id)
        assertEquals(27205L to "Inception", m.tmdbId to m.title)
        assertEquals(MetadataSource.USER, m.metadataSource)
        // Unlike The Matrix, this match gets no collection id.
        assertNull(m.tmdbCollectionId)
        // The credits are Inception's, replacing any that came from the file name.
        assertEquals(setOf("Leonardo DiCaprio", "Christopher Nolan"), credits(id).map { it.first }.toSet())
    }

    @Test
    fun resetOverridesSearchesAgainFromTheFileName() = runBlocking {
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.1999.mkv", "The Matrix")
        db.mediaMetadataV2Dao().insert(metadata(id).copy(tmdbId = 27205, metadataSource = MetadataSource.USER))

        // resetOverrides discards the USER match and searches from the file name again, giving 603
        // with source TMDB.
        repository.getOrFetchMetadata(id, force = true, resetOverrides = true)

        val m = metadata(id)
        assertEquals(603L to "The Matrix", m.tmdbId to m.title)
        assertEquals(MetadataSource.TMDB, m.metadataSource)
    }

    /**
     * A manual pick creates a show with source USER and fills in its imdbId and cast. A second
     * call with the same pick must return the same id and not create another show.
     */
    @Test
    fun manualShowMatchCreatesTheShowOnceAndFillsIt() = runBlocking {
        val pick = TmdbShowResult(1396, "Breaking Bad", "2008-01-20", "/breaking-bad-poster.jpg")

        val showId = repository.findOrCreateShowByTmdbId(pick)

        val m = metadata(showId)
        assertEquals(MetadataSource.USER to 1396L, m.metadataSource to m.tmdbId)
        assertEquals("tt0903747", m.imdbId)
        assertEquals(setOf("Bryan Cranston", "Aaron Paul"), credits(showId).map { it.first }.toSet())
        assertEquals(showId, repository.findOrCreateShowByTmdbId(pick))
    }

    @Test
    fun aYearThatDoesNotMatchIsDroppedFromTheSearch() = runBlocking {
        // The file says 2004, but the expected match 604 is still found, consistent with the test
        // name saying the year is dropped from the search.
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The Matrix Reloaded (2004).mkv", "The Matrix Reloaded")

        repository.getOrFetchMetadata(id, force = true)

        assertEquals(604L, metadata(id).tmdbId)
    }

    /**
     * A file with no match keeps its added title and tmdbId null with FetchState.NEVER, but
     * lastFetchAttemptAt is stamped. Later, an unforced fetch of an already-matched Inception must
     * not overwrite the local edit.
     */
    @Test
    fun noMatchOnlyStampsTheAttemptAndFreshMetadataIsNotFetchedAgain() = runBlocking {
        val missing = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "Home.Video.2015.mkv", "Home Video")
        repository.getOrFetchMetadata(missing, force = true)
        val m = metadata(missing)
        assertNull(m.tmdbId)
        assertEquals("Home Video" to FetchState.NEVER, m.title to m.fetchState)
        assertTrue(m.lastFetchAttemptAt != null)

        val found = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "Inception.2010.mkv", "Inception")
        repository.getOrFetchMetadata(found)
        db.mediaMetadataV2Dao().insert(metadata(found).copy(title = "Local edit"))
        repository.getOrFetchMetadata(found)
        assertEquals("Local edit", metadata(found).title)
    }

    @Test
    fun freshMetadataInAChosenLanguageIsNotFetchedAgain() = runBlocking {
        // With "fr" chosen, a second unforced fetch must still treat the stored metadata as fresh
        // and keep the local edit.
        preferences.setPreferredMetadataLanguage("fr")
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "Inception.2010.mkv", "Inception")
        repository.getOrFetchMetadata(id)
        assertEquals(27205L, metadata(id).tmdbId)

        db.mediaMetadataV2Dao().insert(metadata(id).copy(title = "Local edit"))
        repository.getOrFetchMetadata(id)
        assertEquals("Local edit", metadata(id).title)
    }

    @Test
    fun scanManagerFillsQueuedItemsAndReportsWhileScanning() = runBlocking {
        val manager = MetadataScanManager(repository, db.mediaItemDao(), db.mediaMetadataV2Dao(), preferences)
        val id = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "Inception.2010.mkv", "Inception")
        assertFalse(manager.isScanning.value)

        manager.queueMetadataScan(listOf(id))

        // isScanning is already true when queueMetadataScan returns, before the scan has finished.
        assertTrue(manager.isScanning.value)
        // Waits up to 20_000 ms for isScanning to drop, so a scan that never ends fails the test
        // instead of hanging it.
        withTimeout(20_000) { manager.isScanning.first { !it } }
        assertEquals(27205L, metadata(id).tmdbId)
    }
}
