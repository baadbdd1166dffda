package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.model.TmdbImageDetail
import com.welsaza.tv.network.TmdbApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class TmdbRepository @Inject constructor(
    private val api: TmdbApi,
    private val apiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    private suspend fun fetchAndSelectBestTvShowLogoUrl(
        tvShowId: Int,
        logosFromDetails: List<TmdbImageDetail>?,
        preferredLanguage: String?,
    ): String? {
        val normalizedPreferredLanguage = preferredLanguage.normalizePreferredLanguage()
        // Any failure, including the network call, yields null.
        return runCatching {
            Log.d("TmdbRepositoryV2", "Fetching logos for TV Show ID: $tvShowId (Preferred Lang: $normalizedPreferredLanguage)")
            // An empty details list is treated like null and triggers the images request. Blank
            // paths are dropped so a URL is never built from one.
            val availableLogos = (logosFromDetails?.takeIf { it.isNotEmpty() }
                ?: api.getTvShowImages(tvShowId, apiKey).logos)
                .orEmpty()
                .filter { !it.filePath.isNullOrBlank() }

            // Raster logos are preferred; SVG logos are only a fallback.
            val nonSvgLogos = availableLogos.filterNot { it.filePath.isSvg() }
            // maxByOrNull keeps the first logo among equal scores.
            val selectedLogo = nonSvgLogos.maxByOrNull { scoreTvImage(it, normalizedPreferredLanguage) }
                ?: availableLogos
                    .filter { it.filePath.isSvg() }
                    .maxByOrNull { scoreTvImage(it, normalizedPreferredLanguage) }

            selectedLogo?.let {
                Log.d("TmdbRepositoryV2", "Selected logo for Show $tvShowId: ${it.filePath} (Lang: ${it.iso6391})")
            }

            selectedLogo?.filePath?.buildTmdbImageUrl("w500")
        }.getOrElse { error ->
            Log.e("TmdbRepositoryV2", "Failed to fetch logo for Show $tvShowId: ${error.message}")
            null
        }
    }

    suspend fun getOrFetchMetadata(
        mediaItemId: Long,
        force: Boolean = false,
        languageOverride: String? = null,
        verboseParserLog: Boolean = false,
        resetOverrides: Boolean = false,
        refreshedShowsThisSync: MutableSet<Long>? = null,
    ): Unit = withContext(Dispatchers.IO) {
        // A missing item or metadata row is a silent no-op, and no timestamp is written.
        val mediaItem = mediaItemDao.getById(mediaItemId) ?: return@withContext
        val metadata = mediaMetadataV2Dao.getById(mediaItemId) ?: return@withContext
        val now = System.currentTimeMillis()

        // 2_592_000_000 ms is 30 × 86_400_000. A null lastFetchedAt counts as 0, so a
        // never-fetched item is always stale.
        val isStale = (now - (metadata.lastFetchedAt ?: 0L)) > 2_592_000_000L // 30 days
        // 604_800_000 ms is 7 × 86_400_000. A null lastFetchAttemptAt always passes the backoff.
        val attemptBackoff = (now - (metadata.lastFetchAttemptAt ?: 0L)) > 604_800_000L // 7 days
        
        // Precedence is the explicit override, then the stored user preference, then the language
        // saved on this metadata row.
        val currentLanguage = languageOverride
            ?: userPreferencesRepository.getPreferredMetadataLanguage.first()
            ?: metadata.preferredMetadataLanguage
        
        // Two nulls compare equal, so an unset language never counts as a change.
        val isLanguageChanged = currentLanguage != metadata.usedMetadataLanguage

        // With a TMDB ID, refresh only when stale unless the language changed.
        // Without one (match failed), retry once the attempt backoff has passed.
        val shouldAttempt = if (metadata.tmdbId != null) {
            force || isLanguageChanged || isStale
        } else {
            force || isLanguageChanged || attemptBackoff
        }

        if (!shouldAttempt) {
            return@withContext
        }

        Log.i("TmdbRepositoryV2", "Initiating metadata refresh for item $mediaItemId (${mediaItem.type}). Force: $force, Stale: $isStale, LangChanged: $isLanguageChanged, ResetOverrides: $resetOverrides, Lang: $currentLanguage")
        try {
            when (mediaItem.type) {
                MediaItemType.MOVIE -> refreshMovieMetadata(mediaItem, metadata, force, currentLanguage, verboseParserLog, resetOverrides)
                MediaItemType.EPISODE -> refreshEpisodeMetadata(mediaItem, metadata, force, currentLanguage, resetOverrides, refreshedShowsThisSync)
                MediaItemType.SHOW -> refreshShowMetadata(mediaItem, metadata, force, currentLanguage, resetOverrides, refreshedShowsThisSync)
                MediaItemType.TRAILER -> Unit
            }
        } catch (e: Exception) {
            Log.e("TmdbRepositoryV2", "Critical error refreshing metadata for item $mediaItemId: ${e.message}", e)
            // Errors are not rethrown. The timestamp is still written with the same `now`, and the
            // call returns normally.
            mediaMetadataV2Dao.updateFetchTimestamp(mediaItemId, now)
        }
    }
}
