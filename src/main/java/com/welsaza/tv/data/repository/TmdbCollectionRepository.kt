package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.CollectionSource
import com.welsaza.tv.data.db.entities.MediaCollectionItemV2
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.model.TmdbCollectionDetails
import com.welsaza.tv.network.TmdbApi
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class TmdbCollectionRepository @Inject constructor(
    private val db: AppDatabase,
    private val api: TmdbApi,
    @Named("TmdbApiKey") private val apiKey: String,
    private val mediaItemDao: MediaItemDao,
    @Suppress("unused") private val mediaMetadataDao: MediaMetadataV2Dao,
    private val collectionDao: MediaCollectionV2Dao,
    private val userPreferencesRepository: UserPreferencesRepository
) {
    companion object {
        private const val TAG = "TmdbCollectionRepo"
    }

    /**
     * Finds all distinct TMDb Collection IDs present in the local library, and if the number of
     * items belonging to the same collection is >= [minLibraryItems] (default 2), fetches and
     * creates/updates the local [MediaCollectionV2] with those items ordered by TMDb order.
     */
    suspend fun syncTmdbCollectionsFromLibrary(minLibraryItems: Int = 2) = withContext(Dispatchers.IO) {
        val allWithCollection = mediaItemDao.getAllMoviesWithCollectionId()
        if (allWithCollection.isEmpty()) return@withContext

        // Group by tmdbCollectionId
        val grouped = allWithCollection.groupBy { it.metadata!!.tmdbCollectionId!! }

        // Collections with fewer than minLibraryItems library movies are never created or
        // refreshed here.
        val qualifying = grouped.filter { it.value.size >= minLibraryItems }
        Log.i(TAG, "Found ${qualifying.size} TMDb collection(s) with >= $minLibraryItems items in library.")

        for ((tmdbCollectionId, libraryItems) in qualifying) {
            try {
                // Ids are grouped as Long but the API takes Int, so an id outside Int range would
                // be truncated here.
                syncSingleTmdbCollection(tmdbCollectionId.toInt(), libraryItems)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w(TAG, "Failed to sync TMDb collection $tmdbCollectionId: ${e.message}", e)
            }
        }
    }

    /**
     * Fetches the full TMDb collection details and upserts the local representation.
     * Only library items (matched by tmdbId) are inserted into the collection — ordered by
     * the TMDb parts list offset.
     */
    suspend fun syncSingleTmdbCollection(tmdbCollectionId: Int, libraryMovies: List<LogicalMediaItem>? = null) = withContext(Dispatchers.IO) {
        // Load library items for this collection if not provided
        val items = libraryMovies
            ?: mediaItemDao.getMoviesByTmdbCollectionId(tmdbCollectionId.toLong())

        // Returning before the API call means an empty collection costs no network request and
        // leaves stored rows alone.
        if (items.isEmpty()) {
            Log.d(TAG, "syncSingleTmdbCollection($tmdbCollectionId): no library movies found; skipping.")
            return@withContext
        }

        val preferredLang = userPreferencesRepository.getPreferredMetadataLanguage.first()
        Log.d(TAG, "Fetching TMDb collection details for id=$tmdbCollectionId (lang=$preferredLang)")
        val tmdbCollection = try {
            // A null language preference falls back to "en-US".
            api.getCollectionDetails(tmdbCollectionId, apiKey, preferredLang ?: "en-US")
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching collection details from TMDb: ${e.message}")
            // When the fetch fails, the local collection and its items stay exactly as they were,
            // because nothing has been written yet.
            return@withContext
        }

        val now = System.currentTimeMillis()

        // Upsert the local collection entry
        val existing = collectionDao.getCollectionByTmdbId(tmdbCollectionId.toLong())
        val collectionToUpsert = if (existing == null) {
            MediaCollectionV2(
                collectionSource = CollectionSource.TMDB,
                tmdbCollectionId = tmdbCollectionId.toLong(),
                name = tmdbCollection.name ?: "Collection $tmdbCollectionId",
                description = tmdbCollection.overview,
                remotePosterUrl = buildTmdbImageUrl(tmdbCollection.posterPath, "w342"),
                remoteBackdropUrl = buildTmdbImageUrl(tmdbCollection.backdropPath, "original"),
                createdAt = now,
                updatedAt = now
            )
        } else {
            // Null fields from TMDb keep the stored values, so a sparse response never blanks out
            // a name, description or image.
            existing.copy(
                name = tmdbCollection.name ?: existing.name,
                description = tmdbCollection.overview ?: existing.description,
                remotePosterUrl = buildTmdbImageUrl(tmdbCollection.posterPath, "w342") ?: existing.remotePosterUrl,
                remoteBackdropUrl = buildTmdbImageUrl(tmdbCollection.backdropPath, "original") ?: existing.remoteBackdropUrl,
                updatedAt = now
            )
        }
        val localCollectionId = if (existing == null) {
            collectionDao.insertCollection(collectionToUpsert)
        } else {
            collectionDao.updateCollection(collectionToUpsert)
            existing.id
        }

        // Clear and re-insert items with proper order based on TMDb parts list
        val orderedItems = db.withTransaction {
            collectionDao.removeAllItemsFromCollection(localCollectionId)

            // Items are rebuilt from scratch after the clear. Library movies no longer in the
            // collection disappear, and sortIndex stays contiguous from 0.
            val sortedItems = buildSortedItemsForCollection(localCollectionId, tmdbCollection, items)
            for (orderedItem in sortedItems) {
                collectionDao.insertCollectionItem(orderedItem)
            }
            sortedItems
        }
        Log.i(TAG, "Upserted ${orderedItems.size} items for collection localId=$localCollectionId (tmdbId=$tmdbCollectionId)")
    }

    private fun buildSortedItemsForCollection(
        localCollectionId: Long,
        tmdbCollection: TmdbCollectionDetails,
        libraryMovies: List<LogicalMediaItem>
    ): List<MediaCollectionItemV2> {
        // Map tmdbId -> LogicalMediaItem for quick lookup
        val libraryByTmdbId: Map<Long, LogicalMediaItem> = libraryMovies.mapNotNull { item ->
            item.metadata?.tmdbId?.let { it to item }
        }.toMap()

        // TMDb parts are already in the canonical collection order
        val tmdbOrder = tmdbCollection.parts?.map { it.id } ?: emptyList()

        val sortedMovies: List<LogicalMediaItem> = if (tmdbOrder.isNotEmpty()) {
            // Keep TMDb order; append items not in the TMDb parts list in library order
            val inTmdb = tmdbOrder.mapNotNull { tmdbId -> libraryByTmdbId[tmdbId.toLong()] }
            // Items without a tmdbId, or not listed in parts, go after the TMDb-ordered ones in
            // their library order.
            val notInTmdb = libraryMovies.filter { item ->
                val tid = item.metadata?.tmdbId
                tid == null || !tmdbOrder.contains(tid.toInt())
            }
            inTmdb + notInTmdb
        } else {
            // Fallback: sort by release year
            libraryMovies.sortedBy { item -> item.metadata?.releaseYear ?: Int.MAX_VALUE }
        }

        // For example, parts [10, 20, 30] with library movies 30, 10 and one lacking a tmdbId give
        // 10→0, 30→1 and the untracked movie→2.
        return sortedMovies.mapIndexed { index, item ->
            MediaCollectionItemV2(
                collectionId = localCollectionId,
                mediaItemId = item.item.id,
                sortIndex = index,
                addedAt = System.currentTimeMillis()
            )
        }
    }
}
