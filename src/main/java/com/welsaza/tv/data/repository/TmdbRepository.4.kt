package com.welsaza.tv.data.repository

import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.ShowStatus
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.TmdbGenreNames
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TmdbRepository @Inject constructor(
    private val api: TmdbApi,
    private val apiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
) {

    /**
     * Refreshes one episode row from TMDb and, at most once per show per sync when
     * refreshedShowsThisSync is given, also rewrites the parent show row and its cast.
     */
    private suspend fun refreshEpisodeMetadata(
        item: MediaItem,
        metadata: MediaMetadataV2,
        force: Boolean,
        languageOverride: String? = null,
        resetOverrides: Boolean = false,
        refreshedShowsThisSync: MutableSet<Long>? = null,
    ) {
        // The chosen language is written back to preferredMetadataLanguage at the end, so an
        // override becomes the stored preference.
        val preferredLanguage = languageOverride ?: metadata.preferredMetadataLanguage

        val files = mediaFileDao.getFilesByItemId(item.id)
        // A missing file, parent or parent metadata returns without touching the fetch timestamp,
        // unlike the no-match case below.
        val firstFile = files.firstOrNull() ?: return
        val parsed = FilenameParser.parse(firstFile.filename, firstFile.packName)
        val parentId = item.parentId ?: return
        val parent = mediaItemDao.getById(parentId) ?: return
        val parentMeta = mediaMetadataV2Dao.getById(parent.id) ?: return

        // A show id already stored on the parent skips all searching, so a wrong stored id is
        // never corrected here.
        var tmdbId = parentMeta.tmdbId?.toInt()
        if (tmdbId == null) {
            val primarySearchTitle = parsed.searchTitlePrimary?.takeIf { it.isNotBlank() } ?: parsed.showTitle ?: parentMeta.title
            val fallbackSearchTitle = parsed.showTitle ?: parentMeta.title
            android.util.Log.d("TmdbRepositoryV2", "Searching TMDb for Show: '$primarySearchTitle' (Year: ${parsed.year})")
            var searchResult = api.searchTvShows(apiKey, primarySearchTitle, parsed.year)
            tmdbId = searchResult.results.firstOrNull()?.id

            // Retrying without the year only makes sense when a year was sent; otherwise it would
            // repeat the same query.
            if (tmdbId == null && parsed.year != null) {
                android.util.Log.d("TmdbRepositoryV2", "Retrying TMDb Show search without year: '$primarySearchTitle'")
                searchResult = api.searchTvShows(apiKey, primarySearchTitle)
                tmdbId = searchResult.results.firstOrNull()?.id
            }

            // The fallback only runs when it differs from the primary title. For example, primary
            // "Foo Bar US" and fallback "Foo Bar" gives a third search, while equal titles do not.
            if (tmdbId == null && fallbackSearchTitle != primarySearchTitle) {
                android.util.Log.d("TmdbRepositoryV2", "Retrying TMDb Show search with original query: '$fallbackSearchTitle'")
                searchResult = api.searchTvShows(apiKey, fallbackSearchTitle)
                tmdbId = searchResult.results.firstOrNull()?.id
            }

            if (tmdbId == null) {
                android.util.Log.w("TmdbRepositoryV2", "No TMDb match found for Show: '$primarySearchTitle'")
                // Only the timestamp is updated, so the attempt is recorded while the rest of the
                // episode row is left as it was.
                mediaMetadataV2Dao.updateFetchTimestamp(item.id, System.currentTimeMillis())
                return
            }
            android.util.Log.d("TmdbRepositoryV2", "Found TMDb match for Show '$primarySearchTitle': ID $tmdbId")
        }

        // Both numbers are needed for the episode lookup and are only checked after the show
        // search.
        val sNum = item.seasonNumber ?: return
        val eNum = item.episodeNumber ?: return

        android.util.Log.d("TmdbRepositoryV2", "Fetching details for Show ID $tmdbId, Season $sNum, Episode $eNum")
        // Show and episode details are fetched in the preferred language, en-US by default.
        val fetchLanguage = preferredLanguage ?: "en-US"
        val showDetails = api.getTvShowDetails(tmdbId, apiKey, fetchLanguage)
        val episodeDetails = api.getTvEpisodeDetails(tmdbId, sNum, eNum, apiKey, fetchLanguage)

        // Fetch the show logo, then the show's backdrops and posters from its images.
        val showLogoUrl = fetchAndSelectBestTvShowLogoUrl(tmdbId, showDetails.images?.logos, preferredLanguage)
        val showImagesResp = api.getTvShowImages(tmdbId, apiKey)
        // Label-less = language-neutral backdrop.
        val showBackdropPath = showImagesResp.backdrops
            ?.firstOrNull { it.iso6391.isNullOrBlank() }?.filePath
        // Blank, "en" and "eng" become null, so English gets no locale preference. " FR " becomes
        // "fr".
        val normalizedLangForPoster = preferredLanguage?.trim()?.lowercase()?.takeIf {
            it.isNotBlank() && it != "en" && it != "eng"
        }
        // Posters without a path are dropped, and when none remain (or images are absent) the
        // details poster is used.
        val showLocalePosterPath = showImagesResp.posters
            ?.filter { !it.filePath.isNullOrBlank() }
            ?.maxByOrNull { scoreTvImage(it, normalizedLangForPoster) }
            ?.filePath ?: showDetails.posterPath

        // Episodes whose metadata came from an NFO file protect their existing values.
        val nfoSecuresStill = metadata.metadataSource == MetadataSource.NFO
        // resetOverrides changes the stored source, but nfoSecuresStill above still reads the old
        // source, so nfoWins keeps NFO values either way.
        val existingSource = when {
            resetOverrides -> MetadataSource.TMDB
            metadata.metadataSource == MetadataSource.USER -> MetadataSource.USER
            metadata.metadataSource == MetadataSource.NFO -> MetadataSource.NFO
            else -> MetadataSource.TMDB
        }
        // The episode title is the one name with a real, language-appropriate fallback
        // chain: episode name -> "Episode N". NFO beats everything only when its
        // title is a genuine title a proper scrape authored -- parsedTitle is the
        // scanner's raw filename guess, so an NFO title that still equals it is the
        // scanner's output, not a scraped identity, and must not pin the title.
        val nfoAuthoredTitle = nfoSecuresStill &&
            !metadata.title.isNullOrBlank() &&
            metadata.parsedTitle != null && metadata.title != metadata.parsedTitle
        // "Episode N" is safe to build because eNum was already checked non-null.
        val resolvedTitle = when {
            nfoAuthoredTitle -> metadata.title
            else -> episodeDetails.name?.takeIf { it.isNotBlank() } ?: "Episode ${item.episodeNumber}"
        }
        // releaseYear comes from the show's first air date, not the episode's. For example,
        // "2011-04-17" gives 2011.
        val episodeMetadata = metadata.copy(
            tmdbId = tmdbId.toLong(),
            metadataSource = existingSource,
            title = resolvedTitle,
            overview = nfoWins(nfoSecuresStill, metadata.overview, episodeDetails.overview?.takeIf { it.isNotBlank() }),
            releaseYear = nfoWins(nfoSecuresStill, metadata.releaseYear, showDetails.firstAirDate?.take(4)?.toIntOrNull()),
            runtimeMinutes = nfoWins(
                nfoSecuresStill,
                metadata.runtimeMinutes,
                episodeDetails.runtimeMinutes ?: showDetails.episodeRunTime?.firstOrNull(),
            ),
            voteAverage = nfoWins(nfoSecuresStill, metadata.voteAverage, episodeDetails.voteAverage),
            episodeAirDate = nfoWins(nfoSecuresStill, metadata.episodeAirDate, episodeDetails.airDate),
            posterUrl = buildTmdbImageUrl(showLocalePosterPath, "w342"),
            backdropUrl = buildTmdbImageUrl(showBackdropPath, "original"),
            logoUrl = showLogoUrl,
            stillUrl = buildTmdbImageUrl(episodeDetails.stillPath, "original"),
            localThumbPath = metadata.localThumbPath,
            lastMetadataFetchedAt = System.currentTimeMillis(),
            metadataFetchState = FetchState.OK,
            preferredMetadataLanguage = preferredLanguage,
        )
        // The episode row is saved before the credits and show writes, so a later failure still
        // leaves it updated.
        mediaMetadataV2Dao.insert(episodeMetadata)

        // Episode credits: guest stars from the top level or, if empty, from the nested
        // `credits`; crew from both, de-duplicated and limited to directors and writers.
        val (personsTv, creditsTv) = buildCredits(
            mediaItemId = item.id,
            castMembers = (episodeDetails.guestStars?.takeIf { it.isNotEmpty() }
                ?: episodeDetails.credits?.guestStars.orEmpty()).take(30),
            crewMembers = ((episodeDetails.crew ?: emptyList()) +
                (episodeDetails.credits?.crew ?: emptyList()))
                .distinctBy { it.id to it.job }
                .filter { it.job == "Director" || it.job == "Writer" },
        )
        persistCredits(item.id, personsTv, creditsTv)

        // Idempotency guard: the SHOW row + its credits are a side effect of refreshing the
        // episode, not the episode itself. Refresh them once per show per sync pass -- the
        // first episode of each show writes the (identical) result, subsequent sibling
        // episodes skip the redundant write.
        if (refreshedShowsThisSync != null && !refreshedShowsThisSync.add(parent.id)) {
            android.util.Log.d(
                "TmdbRepositoryV2",
                "Skipping side-effect SHOW write for ${parent.id}: already refreshed this sync.",
            )
            android.util.Log.i(
                "TmdbRepositoryV2",
                "Successfully updated metadata for Episode: S${sNum}E${eNum} - ${episodeMetadata.title}",
            )
            // Only the show row and show cast are skipped. The episode row and episode credits are
            // already written.
            return
        }

        // A stored IMDb id avoids the call. A failed external_ids lookup is logged, and the show
        // write continues with a null id.
        val tvImdbId = parentMeta.imdbId ?: try {
            api.getTvShowExternalIds(tmdbId, apiKey).imdbId
        } catch (e: Throwable) {
            android.util.Log.w("TmdbRepositoryV2", "Failed to fetch external_ids for show $tmdbId: ${e.message}")
            null
        }

        // Unlike episodes, the show keeps only a USER source. NFO is not protected at show level.
        val showExistingSource = when {
            resetOverrides -> MetadataSource.TMDB
            parentMeta.metadataSource == MetadataSource.USER -> MetadataSource.USER
            else -> MetadataSource.TMDB
        }

        // Overview, dates and counts are always replaced from TMDb. The title falls back from name
        // to originalName to the existing title.
        val updatedParentMeta = parentMeta.copy(
            tmdbId = tmdbId.toLong(),
            metadataSource = showExistingSource,
            title = showDetails.name?.takeIf { it.isNotBlank() } ?: showDetails.originalName?.takeIf { it.isNotBlank() } ?: parentMeta.title,
            originalTitle = showDetails.originalName,
            overview = showDetails.overview,
            releaseDate = showDetails.firstAirDate,
            releaseYear = showDetails.firstAirDate?.take(4)?.toIntOrNull(),
            // Hardware-locale match first, US broadcast parity second.
            tvContentRating = run {
                // The device country wins over US. For example, DE "12" and US "TV-14" give "12",
                // and a blank DE rating gives "TV-14".
                val ratings = showDetails.contentRatings?.results
                val deviceMatch = ratings?.firstOrNull { it.country == DEVICE_COUNTRY }?.rating?.takeIf { it.isNotBlank() }
                val usMatch = ratings?.firstOrNull { it.country == "US" }?.rating?.takeIf { it.isNotBlank() }
                deviceMatch ?: usMatch
            },
            mpaaCountry = run {
                // This repeats the rating lookup so the stored country always names the source of
                // tvContentRating.
                val ratings = showDetails.contentRatings?.results
                val deviceMatch = ratings?.firstOrNull { it.country == DEVICE_COUNTRY }?.rating?.takeIf { it.isNotBlank() }
                val usMatch = ratings?.firstOrNull { it.country == "US" }?.rating?.takeIf { it.isNotBlank() }
                if (deviceMatch != null) DEVICE_COUNTRY else if (usMatch != null) "US" else null
            },
            genres = TmdbGenreNames.tvIdsCsv(showDetails.genres),
            posterUrl = buildTmdbImageUrl(showDetails.posterPath, "w342"),
            backdropUrl = buildTmdbImageUrl(showBackdropPath, "original"),
            logoUrl = showLogoUrl,
            localPosterPath = parentMeta.localPosterPath,      // preserved
            localBackdropPath = parentMeta.localBackdropPath,  // preserved
            localLogoPath = parentMeta.localLogoPath,          // preserved
            lastMetadataFetchedAt = System.currentTimeMillis(),
            metadataFetchState = FetchState.OK,
            numberOfSeasons = showDetails.numberOfSeasons,
            numberOfEpisodes = showDetails.numberOfEpisodes,
            status = when (showDetails.status) {
                "Returning Series" -> ShowStatus.RETURNING
                "Ended" -> ShowStatus.ENDED
                "Canceled" -> ShowStatus.CANCELED
                else -> ShowStatus.UNKNOWN
            },
            networkName = showDetails.networks?.firstOrNull()?.name,
            imdbId = tvImdbId,
        )
        mediaMetadataV2Dao.insert(updatedParentMeta)

        // TV aggregated show cast (up to 30 main cast members)
        val (personsShow, creditsShow) = buildCredits(
            mediaItemId = parent.id,
            castMembers = resolveShowCast(showDetails).take(30),
            crewMembers = emptyList(),
        )
        // Show cast is written only on the pass that wrote the show row, capped at 30.
        persistCredits(parent.id, personsShow, creditsShow)

        android.util.Log.i("TmdbRepositoryV2", "Successfully updated metadata for Episode: S${sNum}E${eNum} - ${episodeMetadata.title} (showImdbId=$tvImdbId)")
    }

}
