/*
 * setUp starts TmdbStandIn and sends API calls to its url through API_HOST_PROPERTY. It then adds
 * three movie files and forces a TmdbRepository fetch for each, so their metadata and credits
 * exist before any test runs. The three item ids are kept in fields, and each test builds
 * TmdbCollectionRepository, PersonDetailsRepository or MovieRecommendationRepository over the same
 * database. tearDown clears the system property, because system properties are global to the JVM.
 */
package com.welsaza.tv.data.repository

import android.app.Application
import androidx.datastore.preferences.core.edit
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Collections, person pages and recommendations built over a library identified against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TmdbLibraryRepositoriesTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var preferences: UserPreferencesRepository
    /**
     * Library item ids filled in by setUp; they stay 0 until then.
     */
    private var matrix = 0L
    private var reloaded = 0L
    private var inception = 0L

    @Before
    fun setUp() = runBlocking {
        TmdbStandIn.start()
        // Set before any request is made, so calls go to TmdbStandIn.url.
        System.setProperty(API_HOST_PROPERTY, TmdbStandIn.url)
        context.dataStore.edit { it.clear() }
        db = TmdbStandIn.database(context)
        preferences = UserPreferencesRepository(context)
        val tmdb = TmdbRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
            db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), preferences,
        )
        // The items are inserted as Reloaded, Inception, Matrix, so Matrix gets the highest id.
        // Any test that expects Matrix first is therefore not seeing insertion order.
        reloaded = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.Reloaded.2003.mkv", "x")
        inception = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "Inception.2010.mkv", "x")
        matrix = TmdbStandIn.addItem(db, MediaItemType.MOVIE, "The.Matrix.1999.mkv", "x")
        // force = true makes each item fetch now instead of depending on earlier fetch state.
        for (id in listOf(reloaded, inception, matrix)) tmdb.getOrFetchMetadata(id, force = true)
    }

    @After
    fun tearDown() {
        db.close()
        System.clearProperty(API_HOST_PROPERTY)
    }

    /**
     * Reads the join rows directly, ordered by sortIndex. The sequence ends when the cursor runs
     * out, and use closes the cursor.
     */
    private fun collectionMembers(collectionId: Long): List<Long> =
        db.query("SELECT mediaItemId FROM media_collection_item_v2 WHERE collectionId = ? ORDER BY sortIndex", arrayOf(collectionId))
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    @Test
    fun libraryMoviesOfOneTmdbCollectionBecomeACollectionInTmdbOrder() = runBlocking {
        val repository = TmdbCollectionRepository(
            db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaMetadataV2Dao(),
            db.mediaCollectionV2Dao(), preferences,
        )

        repository.syncTmdbCollectionsFromLibrary()

        // 2344 is the collection id that TmdbRepositoryTest expects on The Matrix's metadata.
        // Inception is not expected in it.
        val collection = db.mediaCollectionV2Dao().getCollectionByTmdbId(2344)!!
        assertEquals("The Matrix Collection", collection.name)
        assertEquals("https://image.tmdb.org/t/p/w342/matrix-collection-poster.jpg", collection.remotePosterUrl)
        // Matrix before Reloaded, although Reloaded was added first.
        assertEquals(listOf(matrix, reloaded), collectionMembers(collection.id))

        // A second sync rewrites the same row rather than adding another.
        db.mediaCollectionV2Dao().updateCollection(collection.copy(name = "Old name"))
        // Re-syncing this one collection must restore its name and keep its row id.
        repository.syncSingleTmdbCollection(2344)
        val again = db.mediaCollectionV2Dao().getCollectionByTmdbId(2344)!!
        assertEquals(collection.id to "The Matrix Collection", again.id to again.name)
        assertEquals(listOf(matrix, reloaded), collectionMembers(again.id))
    }

    @Test
    fun personPageListsTheirOtherLibraryTitlesWithTheirRoles() = runBlocking {
        val repository = PersonDetailsRepository(
            TmdbStandIn.tmdbApi(), "test-key", db.mediaItemCreditDao(), db.mediaItemDao(), db.personDao(),
        )

        // Excluding matrix keeps the page's own title out of the filmography. That leaves Reloaded
        // with its single role, and Inception does not appear.
        val keanu = repository.loadPersonDetails(6384, excludeMediaItemId = matrix)

        assertEquals("Keanu Reeves" to "1964-09-02", keanu.name to keanu.birthday)
        assertEquals(listOf(reloaded to listOf("Neo")), keanu.filmography.map { it.item.item.id to it.roles })
    }

    @Test
    fun recommendationsPutTheSameCollectionFirst() = runBlocking {
        val repository = MovieRecommendationRepository(db.mediaItemDao(), db.mediaItemCreditDao())

        // Matrix itself is not recommended. Reloaded comes first because it shares the collection,
        // and Inception follows.
        val recommended = repository.recommendationsFor(matrix, isTv = false)

        assertEquals(listOf(reloaded, inception), recommended.map { it.item.item.id })
        assertEquals(RecommendationReason.SameCollection, recommended.first().reason)
    }
}
