package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.TmdbGenreNames
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class TmdbRepository @Inject constructor(
    private val api: TmdbApi,
    @Named("TmdbApiKey") private val apiKey: String,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
) {

    private suspend fun refreshMovieMetadata(
        item: MediaItem,
        metadata: MediaMetadataV2,
        force: Boolean,
        languageOverride: String? = null,
        verboseParserLog: Boolean = false,
        resetOverrides: Boolean = false,
    ) {
        // languageOverride takes precedence over the stored preference and is saved as
        // preferredMetadataLanguage below, so later refreshes reuse it.
        val requestedLanguage = languageOverride ?: metadata.preferredMetadataLanguage

        // Without a file there is nothing to parse, so this returns without touching the fetch
        // timestamp or any stored metadata.
        val mediaFile = mediaFileDao.getFilesByItemId(item.id).firstOrNull() ?: return
        val media = FilenameParser.parse(mediaFile.filename, mediaFile.packName)

        // Diagnostic: log the parser's per-file extraction.
        if (verboseParserLog) {
            Log.i(
                "TmdbRepositoryV2",
                "[parser] file='${mediaFile.filename}' pack='${mediaFile.packName}' → " +
                    "title='${media.title}' year=${media.year} " +
                    "searchPrimary='${media.searchTitlePrimary}' " +
                    "searchFallback='${media.searchTitleFallback}'",
            )
        }

        // Skip TMDb lookup if user or NFO has already set the ID, unless a forced refresh
        // explicitly asked to clear overrides and return to TMDb.
        val metadataWasEverOverridden = metadata.metadataSource == MetadataSource.USER ||
            metadata.metadataSource == MetadataSource.NFO
        // A forced refresh searches TMDb again, except for USER or NFO metadata, which keeps its
        // stored ID unless resetOverrides is set.
        var movieId: Int? = if (force && (resetOverrides || !metadataWasEverOverridden)) {
            null
        } else {
            // Any other case reuses the stored ID and skips the title search entirely.
            metadata.tmdbId?.toInt()
        }

        if (movieId == null) {
            // Try primary cleaned title first, falling back to the stored title.
            val searchTitle = media.searchTitlePrimary ?: metadata.title
            Log.d("TmdbRepositoryV2", "Searching TMDb for Movie: '$searchTitle' (Year: ${media.year})")
            val response = api.searchMovies(apiKey, searchTitle, year = media.year)
            movieId = response.results.firstOrNull()?.id

            // If primary + year still missed, retry without year.
            if (movieId == null && media.year != null) {
                Log.d("TmdbRepositoryV2", "Retrying TMDb search for Movie without year: '$searchTitle'")
                val yearlessResponse = api.searchMovies(apiKey, searchTitle)
                movieId = yearlessResponse.results.firstOrNull()?.id
            }

            // If both attempts missed, try the fallback title.
            val searchTitleFallback = media.searchTitleFallback
            // The fallback is skipped when it equals the title already searched, which would only
            // repeat a query that missed.
            if (movieId == null && !searchTitleFallback.isNullOrBlank() && searchTitleFallback != searchTitle) {
                Log.d("TmdbRepositoryV2", "Trying TMDb fallback query for Movie: '$searchTitleFallback'")
                val fallbackResponse = api.searchMovies(apiKey, searchTitleFallback)
                movieId = fallbackResponse.results.firstOrNull()?.id
            }

            if (movieId == null) {
                Log.w("TmdbRepositoryV2", "No TMDb match found for Movie: '$searchTitle'")
                // On a miss only the fetch timestamp changes; title, images and source stay as
                // they were.
                mediaMetadataV2Dao.updateFetchTimestamp(item.id, System.currentTimeMillis())
                return
            }
            Log.d("TmdbRepositoryV2", "Found TMDb match for Movie '$searchTitle': ID $movieId")
        }

        Log.d("TmdbRepositoryV2", "Fetching full details for Movie ID $movieId")
        // Null for blank, "en" or "eng". Other values are normalised, so " de-DE " becomes
        // "de-de", and that value is passed to scoreImage.
        val imageLang = requestedLanguage?.trim()?.lowercase()?.takeIf { it.isNotBlank() && it != "en" && it != "eng" }

        // Movie details
        val details = api.getMovieDetails(movieId, apiKey, requestedLanguage ?: "en-US")

        // Fetch the best logo for the preferred language.
        val resolvedLogoUrl = fetchAndSelectBestMovieLogoUrl(movieId, requestedLanguage)



        // Fetch certification
        val certificationPair = run {
            var cert: String? = null
            var country: String? = null
            // The certification comes from the device country first, then from US. Blank entries
            // are skipped, and if neither country has one the pair is (null, null).
            val deviceWantedResult = details.releaseDates?.results?.firstOrNull { it.country == DEVICE_COUNTRY }
            
            val deviceCert = deviceWantedResult?.releaseDates?.firstNotNullOfOrNull { d ->
                d.certification.takeIf { c -> c.isNotBlank() }
            }
            if (deviceCert != null) {
                cert = deviceCert
                country = DEVICE_COUNTRY
            } else {
                // Fallback to US
                val usResult = details.releaseDates?.results?.firstOrNull { it.country == "US" }
                val usCert = usResult?.releaseDates?.firstNotNullOfOrNull { d ->
                    d.certification.takeIf { c -> c.isNotBlank() }
                }
                if (usCert != null) {
                    cert = usCert
                    country = "US"
                }
            }
            cert to country
        }

        // Fetch images for landscapes
        val images = api.getMovieImages(movieId, apiKey, null)
        // Only backdrops with no language tag are used. The first becomes the backdrop and the
        // second the landscape image, so with a single backdrop the landscape path is null.
        val backdrops = images.backdrops?.filter { it.language.isNullOrBlank() } ?: emptyList()
        val bestBackdropPath = backdrops.firstOrNull()?.filePath
        val bestThumbPath = backdrops.getOrNull(1)?.filePath

        // Fetch best poster (highest image score for the preferred language)
        val bestPosterPath = images.posters
            ?.filter { !it.filePath.isNullOrBlank() }
            ?.maxByOrNull { scoreImage(it, imageLang) }
            ?.filePath
            ?: details.posterPath


        // NFO protection. When metadata was sourced from an NFO, its text fields win over
        // TMDb, even on force-refresh. TMDb still fills in the IDs, collection and images.
        val nfoOwnsText = metadata.metadataSource == MetadataSource.NFO

        val newMetadata = metadata.copy(
            tmdbId = details.id.toLong(),
            collectionId = details.belongsToCollection?.id?.toLong(),
            metadataSource = when {
                // resetOverrides hands the record back to TMDB; otherwise a USER or NFO source is
                // kept, even though IDs and images are still refreshed.
                resetOverrides -> MetadataSource.TMDB
                metadata.metadataSource == MetadataSource.USER -> MetadataSource.USER
                metadata.metadataSource == MetadataSource.NFO -> MetadataSource.NFO
                else -> MetadataSource.TMDB
            },
            // Text fields — NFO wins when nfoOwnsText is true.
            title = when {
                // Keep an NFO title that differs from the title parsed from the filename.
                nfoOwnsText &&
                    !metadata.title.isNullOrBlank() &&
                    metadata.parsedTitle != null &&
                    metadata.title != metadata.parsedTitle -> metadata.title
                else -> details.title?.takeIf { it.isNotBlank() }
                ?: details.originalTitle?.takeIf { it.isNotBlank() }
                ?: metadata.title
            },
            originalTitle = if (nfoOwnsText) metadata.originalTitle else details.originalTitle,
            overview = if (nfoOwnsText) metadata.overview else details.overview,
            tagline = if (nfoOwnsText) metadata.tagline else details.tagline,
            releaseDate = if (nfoOwnsText) metadata.releaseDate else details.releaseDate,
            releaseYear = if (nfoOwnsText) metadata.releaseYear
                else details.releaseDate?.take(4)?.toIntOrNull() ?: media.year,
            runtimeMinutes = if (nfoOwnsText) metadata.runtimeMinutes else details.runtimeMinutes,
            voteAverage = if (nfoOwnsText) metadata.voteAverage else details.voteAverage,
            voteCount = if (nfoOwnsText) metadata.voteCount else details.voteCount,
            certification = if (nfoOwnsText) metadata.certification else certificationPair.first,
            certificationCountry = if (nfoOwnsText) metadata.certificationCountry else certificationPair.second,
            genresCsv = if (nfoOwnsText) metadata.genresCsv else TmdbGenreNames.movieIdsCsv(details.genres),
            absolutePosterPath = buildTmdbImageUrl(bestPosterPath, "w342"),
            absoluteBackdropPath = buildTmdbImageUrl(bestBackdropPath, "original"),
            absoluteLandscapePath = if (bestThumbPath != null) buildTmdbImageUrl(bestThumbPath, "original") else null,
            absoluteLogoPath = resolvedLogoUrl,
            // Preserve local artwork overrides.
            localPosterPath = metadata.localPosterPath,
            localBackdropPath = metadata.localBackdropPath,
            localLogoPath = metadata.localLogoPath,
            localThumbPath = metadata.localThumbPath,
            fetchTimestamp = System.currentTimeMillis(),
            fetchStatus = FetchState.OK,
            preferredMetadataLanguage = requestedLanguage
        )
        // Metadata is written before the credits, so if credit persistence fails the refreshed
        // metadata is already saved.
        mediaMetadataV2Dao.insert(newMetadata)

        // Persist cast (first 30) and key crew (Director, Writer)
        val castData = details.credits?.cast?.take(30) ?: emptyList()
        // Cast is capped at 30 entries, and only crew with the exact job "Director" or "Writer" is
        // kept.
        val crewData = (details.credits?.crew ?: emptyList()).filter { it.job == "Director" || it.job == "Writer" }
        val (persons, credits) = buildCredits(item.id, castData, crewData)
        persistCredits(item.id, persons, credits)


        Log.i("TmdbRepositoryV2", "Successfully updated metadata for Movie: ${newMetadata.title} (TMDb ID: $movieId)")
    }

}
