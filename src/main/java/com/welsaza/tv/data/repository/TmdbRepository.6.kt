package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.model.TmdbImage
import com.welsaza.tv.data.model.TmdbImageDetail
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.network.TmdbApi
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps TMDB lookups and the local media tables. The public methods shown switch to Dispatchers.IO
 * themselves, so callers may invoke them from any coroutine context.
 */
@Singleton
class TmdbRepository @Inject constructor(
    private val api: TmdbApi,
    @Named("TmdbApiKey") private val apiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao
) {

    /**
     * Ensure the show's [MediaMetadataV2] has an [imdbId] populated, fetching it from
     * TMDB external_ids and persisting it when it is missing.
     *
     * The extra HTTP call only executes when `imdbId` is null; once stored, later calls
     * return the DB value immediately.
     *
     * @return the resolved imdbId (may equal the existing value, a newly fetched
     *   value, or `null` if the show has no TMDB ID or TMDB has no IMDb entry)
     */
    suspend fun ensureShowImdbId(showItemId: Long): String? = withContext(Dispatchers.IO) {
        val metadata = mediaMetadataV2Dao.getById(showItemId) ?: return@withContext null

        // Already populated - skip the extra HTTP call.
        if (metadata.imdbId != null) return@withContext metadata.imdbId

        // A show with no stored tmdbId has nothing to query, so it returns null without making a
        // network call.
        val tmdbId = (metadata.tmdbId ?: return@withContext null).toInt()
        // Both a failed request and a response with no imdbId give null here. Nothing is persisted
        // in either case, so the next call tries the fetch again.
        val fetchedImdbId = runCatching {
            api.getTvShowExternalIds(tmdbId, apiKey).imdbId
        }.onFailure {
            Log.w("TmdbRepositoryV2", "ensureShowImdbId: failed to fetch external_ids for tmdbId=$tmdbId: ${it.message}")
        }.getOrNull() ?: return@withContext null

        // Saves a copy of the existing row with only imdbId changed. Later calls then return early
        // on the stored value.
        mediaMetadataV2Dao.insert(metadata.copy(imdbId = fetchedImdbId))
        Log.i("TmdbRepositoryV2", "ensureShowImdbId: fetched and persisted imdbId=$fetchedImdbId for showItemId=$showItemId")
        fetchedImdbId
    }

    /**
     * Find a SHOW in MediaItem by TMDB ID, or create a placeholder entry if not found
     * and try to enrich it with TMDB metadata.
     */
    suspend fun findOrCreateShowByTmdbId(show: TmdbShowResult): Long = withContext(Dispatchers.IO) {
        // Lookup by tmdbId via the metadata index, not title/year.
        val existingShowId = mediaItemDao.findShowIdByTmdbId(show.id)
        // An existing show is returned as is. Enrichment only runs for rows created by this call.
        if (existingShowId != null) return@withContext existingShowId

        // The item is inserted first because the metadata row needs the generated showId as its
        // key.
        val showItem = MediaItem(type = MediaItemType.SHOW, identitySource = IdentitySource.USER)
        val showId = mediaItemDao.insert(showItem)
        val metadata = MediaMetadataV2(
            mediaItemId = showId,
            tmdbId = show.id,
            titleSource = MetadataSource.USER,
            metadataTitle = show.name,
            sortTitle = show.name
        )
        mediaMetadataV2Dao.insert(metadata)

        // If enrichment fails, the placeholder with the TMDB name is kept and its id is still
        // returned.
        try {
            getOrFetchMetadata(showId, force = true)
        } catch (e: Exception) {
            Log.w("TmdbRepositoryV2", "findOrCreateShowByTmdbId: enrichment failed for showId=$showId: ${e.message}")
        }

        showId
    }

    companion object Helpers {

        /** Normalises a user-configured language tag to lowercase, or null for English / blank input. */
        internal fun normalizePreferredLanguage(lang: String?): String? =
            lang?.trim()?.lowercase()?.takeIf { it.isNotBlank() && it != "en" && it != "eng" }

        /** Scores a TMDB image entry for preference-based sorting (higher = more preferred). */
        internal fun scoreImage(img: TmdbImage, pref: String?): Int {
            val lang = img.language?.trim()?.lowercase()
            // For example, with pref "fr": "fr" scores 3, "en" 2, null or blank 1, and "de" 0.
            // When the preference is English, pref is null, so English images score 2.
            return when {
                pref != null && lang == pref -> 3
                lang == "en" || lang == "eng" -> 2
                lang.isNullOrBlank() -> 1
                else -> 0
            }
        }

        /** Scores a TMDB image detail entry for preference-based sorting (higher = more preferred). */
        internal fun scoreTvImage(img: TmdbImageDetail, pref: String?): Int {
            val lang = img.iso6391?.trim()?.lowercase()
            return when {
                pref != null && lang == pref -> 3
                lang == "en" || lang == "eng" -> 2
                lang.isNullOrBlank() -> 1
                else -> 0
            }
        }

        /** Returns true if the path refers to an SVG file. */
        internal fun isSvg(filePath: String?): Boolean = filePath?.endsWith(".svg", ignoreCase = true) == true

        /** Builds a TMDB image CDN URL from a file path and size string, or null if path is null. */
        internal fun buildTmdbImageUrl(filePath: String?, size: String): String? =
            filePath?.let { "https://image.tmdb.org/t/p/$size$it" }
    }

    /**
     * Merge NFO and TMDB data during metadata refresh.
     * Returns the NFO value when [nfoWins] is true and the NFO value is non-null;
     * otherwise returns the [fallback].
     *
     * When [nfoWins] is false the NFO value is ignored entirely and [fallback] is returned.
     */
    private fun <T> refreshMovieMetadataNfoWins(nfoWins: Boolean, nfoValue: T?, fallback: T?): T? =
        if (nfoWins && nfoValue != null) nfoValue else fallback

    /**
     * Merge NFO and TMDB data during episodic metadata refresh.
     * Returns the NFO value when [nfoWins] is true and the NFO value is non-null;
     * otherwise returns the [fallback].
     *
     * When [nfoWins] is false the NFO value is ignored entirely and [fallback] is returned.
     */
    private fun <T> refreshEpisodeMetadataNfoWins(nfoWins: Boolean, nfoValue: T?, fallback: T?): T? =
        if (nfoWins && nfoValue != null) nfoValue else fallback
}
