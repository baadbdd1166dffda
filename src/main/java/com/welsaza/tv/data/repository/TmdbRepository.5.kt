package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.ShowStatus
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.util.TmdbGenreNames
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class TmdbRepository @Inject constructor(
    private val api: TmdbApi,
    private val jellyfinRepository: JellyfinRepository?,
    @Named("TmdbApiKey") private val apiKey: String,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao
) {
    /**
     * Looks up a TV show on TMDb, fills in its details, images, ratings and credits,
     * and stores the result.
     */
    private suspend fun refreshShowMetadata(
        item: MediaItem, metadata: MediaMetadataV2, force: Boolean,
        languageOverride: String? = null, resetOverrides: Boolean = false,
        refreshedShowsThisSync: MutableSet<Long>?
    ) {
        // An override is also saved as preferredMetadataLanguage on the entity, so it carries into
        // later refreshes.
        val preferredMetadataLanguage = languageOverride ?: metadata.preferredMetadataLanguage
        val isCurrentUserPick = metadata.metadataSource == MetadataSource.USER || metadata.metadataSource == MetadataSource.NFO
        // A stored id is reused unless forced. A forced refresh keeps it only for a USER or NFO
        // pick without resetOverrides; otherwise the show is searched again by title.
        var tmdbId: Int? = if (!force || (!resetOverrides && isCurrentUserPick)) metadata.tmdbId?.toInt() else null

        if (tmdbId == null) {
            val searchTitle = metadata.title
            Log.d("TmdbRepositoryV2", "Searching TMDb for Show: '$searchTitle'")
            val searchResponse = api.searchTvShows(apiKey, searchTitle)
            tmdbId = searchResponse.results.firstOrNull()?.id
            if (tmdbId == null) {
                Log.w("TmdbRepositoryV2", "No TMDb match found for Show: '$searchTitle'")
                // With no match only the fetch timestamp changes. Metadata stays as it was and the
                // show is not added to refreshedShowsThisSync.
                mediaMetadataV2Dao.updateFetchTimestamp(item.id, System.currentTimeMillis())
                return
            }
        }

        // Fetch full show details.
        Log.d("TmdbRepositoryV2", "Fetching full details for Show ID $tmdbId")
        val showDetails = api.getTvShowDetails(tmdbId, apiKey, preferredMetadataLanguage ?: "en-US")

        // Logo selection.
        val initialLogoUrl = fetchAndSelectBestTvShowLogoUrl(
            tmdbId,
            showDetails.images?.logos,
            preferredMetadataLanguage
        )

        val showImages = api.getTvShowImages(tmdbId, apiKey)
        // Only a language-free backdrop is taken; without one backdropPath is built from null.
        val backdropUrl = showImages.backdrops?.firstOrNull { it.iso6391.isNullOrBlank() }?.filePath
        val normalizedPreferredLanguage = preferredMetadataLanguage?.trim()?.lowercase(Locale.ROOT)
        // Blank, "en" and "eng" all give a null posterIso, so English and no preference score
        // posters alike.
        val posterIso = when (normalizedPreferredLanguage) {
            null, "", "en", "eng" -> null
            else -> normalizedPreferredLanguage
        }
        // Blank paths are dropped before scoring; the details poster is the fallback.
        val posterUrl = showImages.posters
            ?.filter { !it.filePath.isNullOrBlank() }
            ?.maxByOrNull { scoreTvImage(it, posterIso) }
            ?.filePath
            ?: showDetails.posterPath

        // Blank names fall through to originalName, then the stored title. releaseYear takes the
        // first four chars, e.g. "2019-09-20" gives 2019.
        val entity = metadata.copy(
            tmdbId = showDetails.id.toLong(),
            title = showDetails.name?.takeIf { it.isNotBlank() }
                ?: showDetails.originalName?.takeIf { it.isNotBlank() }
                ?: metadata.title,
            originalTitle = showDetails.originalName,
            overview = showDetails.overview,
            releaseDate = showDetails.firstAirDate,
            releaseYear = showDetails.firstAirDate?.take(4)?.toIntOrNull(),
            genres = TmdbGenreNames.tvIdsCsv(showDetails.genres), // CSV of TMDb TV genre ids
            // TV certifications come from content_ratings.
            // Prefer the device country, fall back to "US".
            certification = showDetails.contentRatings?.results
                ?.firstOrNull { it.country == DEVICE_COUNTRY }
                ?.rating?.takeIf { it.isNotBlank() }
                ?: showDetails.contentRatings?.results
                    ?.firstOrNull { it.country == "US" }
                    ?.rating?.takeIf { it.isNotBlank() },
            certificationCountry = when {
                // This must pick the same rating as certification above (device country first,
                // then "US", blank ratings skipped), so change both together.
                showDetails.contentRatings?.results
                    ?.firstOrNull { it.country == DEVICE_COUNTRY }
                    ?.rating?.isNotBlank() == true -> DEVICE_COUNTRY
                showDetails.contentRatings?.results
                    ?.firstOrNull { it.country == "US" }
                    ?.rating?.isNotBlank() == true -> "US"
                else -> null
            },

            posterPath = buildTmdbImageUrl(posterUrl, "w342"),
            backdropPath = buildTmdbImageUrl(backdropUrl, "original"),
            logoPath = initialLogoUrl,

            localPosterPath = metadata.localPosterPath,
            localBackdropPath = metadata.localBackdropPath,
            localLogoPath = metadata.localLogoPath,

            numberOfSeasons = showDetails.numberOfSeasons,
            numberOfEpisodes = showDetails.numberOfEpisodes,
            showStatus = when (showDetails.status) {
                "Returning Series" -> ShowStatus.RETURNING
                "Ended" -> ShowStatus.ENDED
                "Canceled" -> ShowStatus.CANCELED
                else -> ShowStatus.UNKNOWN
            },
            network = showDetails.networks?.firstOrNull()?.name,

            metadataSource = when {
                // resetOverrides drops a USER pick. An NFO source only stays USER when it was
                // USER, so NFO becomes TMDB after a refresh.
                resetOverrides -> MetadataSource.TMDB
                metadata.metadataSource == MetadataSource.USER -> MetadataSource.USER
                else -> MetadataSource.TMDB
            },
            cachedAt = System.currentTimeMillis(),
            fetchState = FetchState.OK,
            preferredMetadataLanguage = preferredMetadataLanguage
        )

        // Keep an existing imdbId; otherwise look it up via the show's external ids.
        val imdbIdResolved = metadata.imdbId ?: try {
            api.getTvShowExternalIds(showDetails.id, apiKey).imdbId
        } catch (e: Throwable) {
            Log.w("TmdbRepositoryV2", "Failed to fetch external_ids for show ${showDetails.id}: ${e.message}")
            null
        }

        // Metadata is stored before credits, so a later failure still leaves it saved.
        mediaMetadataV2Dao.insert(entity.copy(imdbId = imdbIdResolved))

        val (persons, credits) = buildCredits(item.id, resolveShowCast(showDetails).take(CAST_LIMIT), emptyList())
        persistCredits(item.id, persons, credits)

        refreshedShowsThisSync?.add(item.id)

        Log.i("TmdbRepositoryV2", "Successfully updated metadata for TV Show: ${entity.title} (imdbId=$imdbIdResolved)")
    }
    companion object Helpers {
        private const val CAST_LIMIT = 30
    }
}
