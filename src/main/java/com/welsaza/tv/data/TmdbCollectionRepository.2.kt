package com.welsaza.tv.data

import android.util.Log
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.CollectionSource
import com.welsaza.tv.data.db.MediaCollectionEntity
import com.welsaza.tv.data.db.MediaCollectionItemEntity
import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.data.db.MediaType
import com.welsaza.tv.data.model.TmdbCollectionDetails
import com.welsaza.tv.tmdb.TmdbApi
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import androidx.room.withTransaction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class TmdbCollectionRepository @Inject constructor(
    private val db: AppDatabase,
    private val api: TmdbApi,
    @Named("TmdbApiKey") private val apiKey: String,
) {

    private val collectionDao = db.mediaCollectionDao()
    private val metaDao = db.mediaMetadataDao()

    /**
     * Groups the library's movies by their TMDb collection id and syncs every collection
     * that has at least [minLibraryItems] movies in the library via [syncSingleTmdbCollection].
     * A failure for one collection is logged and does not stop the others.
     */
    suspend fun syncTmdbCollectionsFromLibrary(minLibraryItems: Int = 2) = withContext(Dispatchers.IO) {
        // Group library movies by their non-null tmdbCollectionId
        val allMeta = metaDao.getAll()
        // With minLibraryItems at 1 or less, every collection with at least one library movie is
        // synced.
        val candidates = allMeta
            .filter { it.type == MediaType.movie && it.tmdbCollectionId != null }
            .groupBy { it.tmdbCollectionId!! }
            .filter { it.value.size >= minLibraryItems }

        Log.i("TmdbCollectionRepo", "Found ${candidates.size} TMDb collection(s) with >= $minLibraryItems items in library.")

        for ((tmdbCollectionId, libraryMovies) in candidates) {
            // Each collection is synced on its own, so a failure is logged and the loop moves on
            // to the next one.
            try {
                syncSingleTmdbCollection(tmdbCollectionId, libraryMovies)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w("TmdbCollectionRepo", "Failed to sync TMDb collection $tmdbCollectionId: ${e.message}", e)
            }
        }
    }

    /**
     * Sync a single TMDb Collection into the DB.
     * libraryMovies: movie metadata rows that belong to that collection (tmdbCollectionId == tmdbCollectionId).
     * When null, they are looked up in the library.
     */
    suspend fun syncSingleTmdbCollection(
        tmdbCollectionId: Int,
        libraryMovies: List<MediaMetadataEntity>? = null
    ) = withContext(Dispatchers.IO) {
        // If not provided, find library movies that belong to this collection
        val moviesInLibrary = libraryMovies ?: metaDao.getAll()
            .filter { it.type == MediaType.movie && it.tmdbCollectionId == tmdbCollectionId }

        // An empty library set returns before any network call, so the items already stored for
        // this collection are left unchanged.
        if (moviesInLibrary.isEmpty()) {
            Log.d("TmdbCollectionRepo", "syncSingleTmdbCollection($tmdbCollectionId): no library movies found; skipping.")
            return@withContext
        }

        // Fetch TMDb collection details (ordered parts)
        Log.d("TmdbCollectionRepo", "Fetching TMDb collection details for id=$tmdbCollectionId")
        // This fetch runs before any write, so if it throws, the stored collection and items stay
        // as they were.
        val tmdbCollection: TmdbCollectionDetails = api.getCollectionDetails(tmdbCollectionId, apiKey)
        // One timestamp is shared by the collection's updatedAt and every item's createdAt in this
        // sync.
        val now = System.currentTimeMillis()

        // Upsert the local collection row
        val existing = collectionDao.getCollectionByTmdbId(tmdbCollectionId)
        val collectionLocalId: Int
        val collection = if (existing == null) {
            val created = MediaCollectionEntity(
                source = CollectionSource.TMDB,
                collectionId = tmdbCollectionId,
                name = tmdbCollection.name ?: "Collection $tmdbCollectionId",
                description = tmdbCollection.overview,
                backdropUrl = buildTmdbImageUrl(tmdbCollection.backdropPath, "original"),
                logoUrl = buildTmdbImageUrl(tmdbCollection.posterPath, "w500"),
                createdAt = now,
                updatedAt = now,
            )
            // The id returned for the new row is the local id that every item row references.
            collectionLocalId = collectionDao.upsertCollection(created).toInt()
            Log.i("TmdbCollectionRepo", "Created TMDb collection localId=$collectionLocalId tmdbId=$tmdbCollectionId name='${created.name}'")
            created
        } else {
            collectionLocalId = existing.id
            // TMDb fields that come back null keep the stored values; the "Collection <id>"
            // fallback name is used only when the row is created.
            val updated = existing.copy(
                name = tmdbCollection.name ?: existing.name,
                description = tmdbCollection.overview ?: existing.description,
                backdropUrl = buildTmdbImageUrl(tmdbCollection.backdropPath, "original") ?: existing.backdropUrl,
                logoUrl = buildTmdbImageUrl(tmdbCollection.posterPath, "w500") ?: existing.logoUrl,
                updatedAt = now,
            )
            collectionDao.upsertCollection(updated)
            Log.i("TmdbCollectionRepo", "Updated TMDb collection localId=$collectionLocalId tmdbId=$tmdbCollectionId name='${updated.name}'")
            updated
        }

        // Replace items: clear old association then reinsert in TMDb part order with positions
        val items = buildSortedItemsForCollection(
            localCollectionId = collectionLocalId,
            tmdbCollection = tmdbCollection,
            libraryMovies = moviesInLibrary,
            now = now,
        )
        db.withTransaction {
            collectionDao.removeAllItemsFromCollection(collectionLocalId)
            collectionDao.insertItems(items)
        }
        Log.i("TmdbCollectionRepo", "Upserted ${items.size} items for collection localId=$collectionLocalId (tmdbId=$tmdbCollectionId)")
    }

    /**
     * Map TMDb parts to local files while preserving TMDb part order.
     * For each PART (in order), if we have a library movie with matching tmdbId,
     * link its pathLower. Library movies not among the parts follow afterwards.
     */
    private fun buildSortedItemsForCollection(
        localCollectionId: Int,
        tmdbCollection: TmdbCollectionDetails,
        libraryMovies: List<MediaMetadataEntity>,
        now: Long,
    ): List<MediaCollectionItemEntity> {
        // If two library movies share a tmdbId, toMap keeps the last one in library order.
        val byTmdbMovie: Map<Int, MediaMetadataEntity> = libraryMovies
            .mapNotNull { mm -> mm.tmdbId?.let { it to mm } }
            .toMap()

        // Null parts count as empty and send the sort to the year and title fallback.
        val orderedParts = tmdbCollection.parts?.map { it.id } ?: emptyList()
        val result = ArrayList<MediaCollectionItemEntity>()

        // If parts present, iterate in that order to keep the "official" order
        if (orderedParts.isNotEmpty()) {
            // Build actual list: first those that map, then the rest in library order
            val presentOrdered = orderedParts
                .mapNotNull { tid -> byTmdbMovie[tid] }
            // Movies with no tmdbId, or whose id is not among the parts, follow the matched ones
            // in library order. Example: parts [10, 20, 30] and library [30, 10, 99] give 10→0,
            // 30→1, 99→2.
            val remaining = libraryMovies.filterNot { mm ->
                mm.tmdbId != null && orderedParts.contains(mm.tmdbId)
            }

            val ordered = presentOrdered + remaining
            ordered.forEachIndexed { index, mm ->
                result.add(
                    MediaCollectionItemEntity(
                        pathLower = mm.pathLower,
                        collectionLocalId = localCollectionId,
                        position = index,
                        createdAt = now,
                    )
                )
            }
        } else {
            // No TMDb parts — fall back to release year (unknown years last), then title
            val ordered = libraryMovies.sortedWith(
                compareBy<MediaMetadataEntity> { it.releaseYear ?: Int.MAX_VALUE }
                    .thenBy { it.title ?: it.filename }
            )
            ordered.forEachIndexed { index, mm ->
                result.add(
                    MediaCollectionItemEntity(
                        pathLower = mm.pathLower,
                        collectionLocalId = localCollectionId,
                        position = index,
                        createdAt = now,
                    )
                )
            }
        }

        return result
    }
}
