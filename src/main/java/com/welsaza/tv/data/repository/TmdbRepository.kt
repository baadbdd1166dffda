/*
 * Fetches movie, episode and show metadata from TMDb and writes it back into the stored metadata
 * row of one media item. getOrFetchMetadata decides from fetch timestamps, language and the force
 * flag whether a refresh is due, then hands off to the movie, episode or show refresh by item
 * type. Each refresh keeps a stored TMDb ID or searches by parsed title, fetches details and
 * images, ranks posters and logos by language, and merges the result into a copy of the stored row
 * that keeps USER or NFO choices and local artwork. It then replaces the item's credits. An
 * episode refresh also rewrites its parent show row, and a caller-supplied set of show IDs, filled
 * by both episode and show refreshes, limits that to one write per show per sync.
 */
package com.welsaza.tv.data.repository

import android.util.Log
import com.google.gson.Gson
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.PersonDao
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemCredit
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.Person
import com.welsaza.tv.data.db.entities.ShowStatus
import com.welsaza.tv.data.model.TmdbCastMember
import com.welsaza.tv.data.model.TmdbCrewMember
import com.welsaza.tv.data.model.TmdbImage
import com.welsaza.tv.data.model.TmdbImageDetail
import com.welsaza.tv.data.model.TmdbShowDetails
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.TmdbGenreNames
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Holds no per-call mutable state. Each refresh reads the rows it needs through the DAOs and
 * writes them back, and the only coordination between calls is the refreshedShowsThisSync set the
 * caller passes in.
 */
@Singleton
class TmdbRepository @Inject constructor(
    private val db: AppDatabase,
    private val api: TmdbApi,
    @Named("TmdbApiKey") private val apiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val personDao: PersonDao,
    private val mediaItemCreditDao: MediaItemCreditDao,
    private val userPreferencesRepository: UserPreferencesRepository,
) {
    private val gson = Gson()

    /**
     * Turns TMDb cast and crew into Person rows and MediaItemCredit rows for one item, without
     * touching the database. Cast credits carry a character and no job, and crew credits carry a
     * job and no character. billingOrder is the position in the input list, so a skipped member
     * still uses up its index: cast [A, blank-named B, C] gives orders 0 and 2. Cast and crew both
     * count from zero, so the top-billed actor and the first director can share order 0.
     */
    private fun buildCredits(
        mediaItemId: Long,
        castMembers: List<TmdbCastMember>,
        crewMembers: List<TmdbCrewMember>
    ): Pair<List<Person>, List<MediaItemCredit>> {
        // One timestamp is used for every Person built in this call, so a batch shares the same
        // updatedAt.
        val nowMillis = System.currentTimeMillis()
        // Keyed by TMDb person ID with insertion order kept. A person who is both actor and crew,
        // or who is credited twice, yields one Person but keeps a credit row for each appearance,
        // and the first appearance supplies the name and profile path.
        val people = linkedMapOf<Int, Person>()
        val credits = mutableListOf<MediaItemCredit>()
        castMembers.forEachIndexed { index, member ->
            val tmdbPersonId = member.id
            // A member with a null or blank name is dropped entirely: no Person and no credit.
            val name = member.name?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            people.putIfAbsent(
                tmdbPersonId,
                Person(
                    id = tmdbPersonId,
                    name = name,
                    profilePath = member.profilePath,
                    updatedAt = nowMillis
                )
            )
            credits.add(
                MediaItemCredit(
                    mediaItemId = mediaItemId,
                    personId = tmdbPersonId,
                    character = member.character,
                    job = null,
                    billingOrder = index
                )
            )
        }
        crewMembers.forEachIndexed { index, member ->
            val tmdbPersonId = member.id
            val name = member.name?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            // A crew member without a non-blank job is also dropped, because that credit would
            // carry neither a job nor a character.
            val job = member.job?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            people.putIfAbsent(
                tmdbPersonId,
                Person(
                    id = tmdbPersonId,
                    name = name,
                    profilePath = member.profilePath,
                    updatedAt = nowMillis
                )
            )
            credits.add(
                MediaItemCredit(
                    mediaItemId = mediaItemId,
                    personId = tmdbPersonId,
                    character = null,
                    job = job,
                    billingOrder = index
                )
            )
        }
        // Persons come back in first-seen order, cast before crew, and credits come back in input
        // order.
        return people.values.toList() to credits
    }

    /**
     * Upserts the people before replacing the credits, so every person a credit points at has
     * already been written by the time the credits go in.
     */
    private suspend fun persistCredits(
        mediaItemId: Long,
        persons: List<Person>,
        credits: List<MediaItemCredit>
    ) {
        // With an empty person list only the upsert is skipped. replaceForItem still runs with
        // whatever credits were built, including an empty list.
        if (persons.isNotEmpty()) {
            personDao.upsert(persons)
        }
        mediaItemCreditDao.replaceForItem(mediaItemId, credits)
    }

    // Prefers aggregate credits, naming each actor by the role with the most episodes.
    private fun resolveShowCast(showDetails: TmdbShowDetails): List<TmdbCastMember> {
        // Aggregate cast is sorted by its order field before mapping. The plain credits cast is
        // used only when aggregate credits are missing or their cast list is empty. A member with
        // no roles gets a null character.
        return showDetails.aggregateCredits?.cast
            ?.takeIf { it.isNotEmpty() }
            ?.sortedBy { it.order }
            ?.map { member ->
                val dominantRole = member.roles?.maxByOrNull { it.episodeCount ?: 0 }
                TmdbCastMember(
                    id = member.id,
                    name = member.name,
                    character = dominantRole?.character,
                    profilePath = member.profilePath
                )
            }
            ?: showDetails.credits?.cast.orEmpty()
    }

    /**
     * Picks one logo for a movie and returns its w500 URL, or null when there is no usable logo or
     * the request fails. The movie refresh goes on either way.
     */
    private suspend fun fetchAndSelectBestMovieLogoUrl(movieId: Int, preferredLanguage: String?): String? {
        // English and blank preferences become null, so no logo can score 3 and English ranks
        // highest at 2. With 'de', a German logo scores 3.
        val normalizedLanguage = normalizePreferredLanguage(preferredLanguage)
        return try {
            Log.d("TmdbRepositoryV2", "Fetching logos for Movie ID: $movieId (Preferred Lang: $normalizedLanguage)")
            val response = api.getMovieImages(movieId, apiKey)
            // Logos with a missing or blank path are discarded before any scoring, so a chosen
            // logo always has a path.
            val logos = response.logos.orEmpty().filter { !it.filePath.isNullOrBlank() }

            // Raster logos win; SVG logos are only used when nothing else exists.
            val bestLogo = logos
                .filter { !isSvg(it.filePath) }
                .maxByOrNull { scoreImage(it, normalizedLanguage) }
                ?: logos
                    .filter { isSvg(it.filePath) }
                    .maxByOrNull { scoreImage(it, normalizedLanguage) }

            if (bestLogo != null) {
                Log.d(
                    "TmdbRepositoryV2",
                    "Selected logo for Movie $movieId: ${bestLogo.filePath} " +
                        "(Lang: ${bestLogo.language})"
                )
            }

            // A URL is built only when some logo was chosen; otherwise the result is null.
            bestLogo?.filePath?.let { buildTmdbImageUrl(it, "w500") }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine stops rather than being
            // logged as a missing logo. Every other error is logged and gives null.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("TmdbRepositoryV2", "Failed to fetch logo for Movie $movieId: ${e.message}")
            null
        }
    }


    /**
     * Same ranking as the movie version, scored on iso6391 through scoreTvImage. It first reuses
     * the logos already embedded in the show details and calls the images endpoint only when those
     * are null or empty.
     */
    private suspend fun fetchAndSelectBestTvShowLogoUrl(
        tvShowId: Int,
        logosFromDetails: List<TmdbImageDetail>?,
        preferredLanguage: String?,
    ): String? {
        // Example: preference 'PT ' normalises to 'pt'. A 'pt' logo then scores 3, an English one
        // 2 and a language-less one 1.
        val normalizedPreferredLanguage = normalizePreferredLanguage(preferredLanguage)
        return runCatching {
            Log.d("TmdbRepositoryV2", "Fetching logos for TV Show ID: $tvShowId (Preferred Lang: $normalizedPreferredLanguage)")
            // A non-empty embedded list wins outright, even if the endpoint might return more
            // logos. A null logos field from the endpoint becomes an empty list.
            val availableLogos = (logosFromDetails?.takeIf { it.isNotEmpty() }
                ?: api.getTvShowImages(tvShowId, apiKey).logos)
                .orEmpty()
                .filter { !it.filePath.isNullOrBlank() }

            // Raster logos are preferred; SVG logos are only a fallback.
            val nonSvgLogos = availableLogos.filterNot { isSvg(it.filePath) }
            // Equal scores keep TMDb's order, so with two 'de' logos both scoring 3 the first
            // listed is chosen.
            val selectedLogo = nonSvgLogos.maxByOrNull { scoreTvImage(it, normalizedPreferredLanguage) }
                ?: availableLogos
                    .filter { isSvg(it.filePath) }
                    .maxByOrNull { scoreTvImage(it, normalizedPreferredLanguage) }

            selectedLogo?.let {
                Log.d("TmdbRepositoryV2", "Selected logo for Show $tvShowId: ${it.filePath} (Lang: ${it.iso6391})")
            }

            // buildTmdbImageUrl returns null for a null path, so having no logo gives null without
            // a separate check.
            buildTmdbImageUrl(selectedLogo?.filePath, "w500")
        }.getOrElse { error ->
            if (error is kotlinx.coroutines.CancellationException) throw error
            // Any failure inside runCatching ends here as a null logo, including the images
            // request. Cancellation was rethrown just above.
            Log.e("TmdbRepositoryV2", "Failed to fetch logo for Show $tvShowId: ${error.message}")
            null
        }
    }

    /**
     * Public entry point for one item. It runs on the IO dispatcher, returns quietly when the item
     * or its metadata row is missing or no refresh is due, and otherwise dispatches by type. force
     * bypasses the age checks. resetOverrides lets a forced movie or show refresh drop an ID set
     * by USER or NFO. refreshedShowsThisSync, when given, is shared across the calls of one sync.
     */
    suspend fun getOrFetchMetadata(
        mediaItemId: Long,
        force: Boolean = false,
        languageOverride: String? = null,
        verboseParserLog: Boolean = false,
        resetOverrides: Boolean = false,
        refreshedShowsThisSync: MutableSet<Long>? = null,
    ): Unit = withContext(Dispatchers.IO) {
        val mediaItem = mediaItemDao.getById(mediaItemId) ?: return@withContext
        // A metadata row must already exist. Every refresh writes a copy of this row, so this path
        // never creates metadata.
        val metadata = mediaMetadataV2Dao.getById(mediaItemId) ?: return@withContext
        val now = System.currentTimeMillis()

        // A null lastFetchedAt counts as time zero, so an item that was never fetched is always
        // stale.
        val isStale = (now - (metadata.lastFetchedAt ?: 0L)) > 2_592_000_000L // 30 days
        // True once a week has passed since the last attempt. A null attempt time makes it true
        // immediately.
        val attemptBackoff = (now - (metadata.lastFetchAttemptAt ?: 0L)) > 604_800_000L // 7 days
        
        // The language comes from the override, then the stored user preference, then the language
        // this row was last fetched in. If the first two are null, the language counts as
        // unchanged.
        val currentLanguage = languageOverride
            ?: userPreferencesRepository.getPreferredMetadataLanguage.first()
            ?: metadata.preferredMetadataLanguage
        
        // The comparison is exact, so 'de' against a stored 'DE', or 'fr' against 'de', triggers a
        // refresh regardless of age.
        val isLanguageChanged = currentLanguage != metadata.preferredMetadataLanguage

        // With a TMDB ID, refresh only when stale unless the language changed.
        // Without one (match failed), retry once the attempt backoff has passed.
        val shouldAttempt = if (metadata.tmdbId != null) {
            // Example: fetched 10 days ago with an ID, same language, not forced: isStale is false
            // and nothing runs. Fetched 31 days ago, it refreshes.
            force || isLanguageChanged || isStale
        } else {
            // Without an ID, age since the last success is ignored. An attempt 3 days ago means no
            // retry; one 8 days ago retries.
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
                // Trailers are never refreshed here and no timestamp is touched.
                MediaItemType.TRAILER -> Unit
            }
        } catch (e: Exception) {
            // An exception from any refresh is logged and not rethrown, so one bad item does not
            // abort the caller. The start time now is recorded through updateFetchTimestamp.
            Log.e("TmdbRepositoryV2", "Critical error refreshing metadata for item $mediaItemId: ${e.message}", e)
            mediaMetadataV2Dao.updateFetchTimestamp(mediaItemId, now)
        }
    }


    /**
     * Resolves a TMDb movie ID, fetches details, the logo, release dates and images, merges them
     * into the stored row, then replaces the movie's credits. Only the item's first file is
     * parsed. An item with no files returns without writing anything, not even a timestamp.
     */
    private suspend fun refreshMovieMetadata(
        item: MediaItem,
        metadata: MediaMetadataV2,
        force: Boolean,
        languageOverride: String? = null,
        verboseParserLog: Boolean = false,
        resetOverrides: Boolean = false,
    ) {
        // Used for the details request, the logo choice, poster scoring, and as the language
        // stored on the row.
        val requestedLanguage = languageOverride ?: metadata.preferredMetadataLanguage

        val mediaFile = mediaFileDao.getFilesByItemId(item.id).firstOrNull() ?: return
        // The parser supplies the cleaned primary and fallback search titles and the year used for
        // matching below.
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
        // The stored ID is dropped only on a forced refresh that either resets overrides or
        // belongs to a row never set by USER or NFO. Force on a TMDB row searches again. Force on
        // a USER row without resetOverrides keeps its ID. Without force the stored ID, possibly
        // null, is kept.
        var movieId: Int? = if (force && (resetOverrides || !metadataWasEverOverridden)) {
            null
        } else {
            // The stored Long ID is narrowed to the Int that the API calls take.
            metadata.tmdbId?.toInt()
        }

        if (movieId == null) {
            // Try primary cleaned title first, falling back to the stored title.
            val searchTitle = media.searchTitlePrimary ?: metadata.title
            Log.d("TmdbRepositoryV2", "Searching TMDb for Movie: '$searchTitle' (Year: ${media.year})")
            // First query: the primary title with the parsed year.
            val response = api.searchMovies(apiKey, searchTitle, year = media.year)
            // The first search result is taken as the match, with no further check of title or
            // year.
            movieId = response.results.firstOrNull()?.id

            // If primary + year still missed, retry without year.
            if (movieId == null && media.year != null) {
                Log.d("TmdbRepositoryV2", "Retrying TMDb search for Movie without year: '$searchTitle'")
                val yearlessResponse = api.searchMovies(apiKey, searchTitle)
                movieId = yearlessResponse.results.firstOrNull()?.id
            }

            // If both attempts missed, try the fallback title.
            val searchTitleFallback = media.searchTitleFallback
            // The fallback is tried only when it is non-blank and differs from the title already
            // searched, so the same query is never sent twice. It is sent without a year.
            if (movieId == null && !searchTitleFallback.isNullOrBlank() && searchTitleFallback != searchTitle) {
                Log.d("TmdbRepositoryV2", "Trying TMDb fallback query for Movie: '$searchTitleFallback'")
                val fallbackResponse = api.searchMovies(apiKey, searchTitleFallback)
                movieId = fallbackResponse.results.firstOrNull()?.id
            }

            if (movieId == null) {
                Log.w("TmdbRepositoryV2", "No TMDb match found for Movie: '$searchTitle'")
                // A miss records the attempt and returns, leaving the existing metadata and
                // credits untouched.
                mediaMetadataV2Dao.updateFetchTimestamp(item.id, System.currentTimeMillis())
                return
            }
            Log.d("TmdbRepositoryV2", "Found TMDb match for Movie '$searchTitle': ID $movieId")
        }

        Log.d("TmdbRepositoryV2", "Fetching full details for Movie ID $movieId")
        // Poster scoring language: trimmed and lowercased, or null for blank or English. So 'DE '
        // becomes 'de' and 'en' becomes null.
        val imageLang = requestedLanguage?.trim()?.lowercase()?.takeIf { it.isNotBlank() && it != "en" && it != "eng" }

        // Movie details
        val details = api.getMovieDetails(movieId, apiKey, requestedLanguage ?: "en-US")

        // Fetch the best logo for the preferred language.
        val resolvedLogoUrl = fetchAndSelectBestMovieLogoUrl(movieId, requestedLanguage)



        // Fetch certification
        val certificationPair = run {
            // The certification is the first non-blank entry among the DEVICE_COUNTRY release
            // dates, otherwise among the US ones. The country that supplied it is recorded, and
            // both stay null when neither country has one.
            var cert: String? = null
            var country: String? = null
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
            // Example: no device-country entry and a US 'PG-13' gives ('PG-13', 'US').
            cert to country
        }

        // Fetch images for landscapes
        val images = api.getMovieImages(movieId, apiKey, null)
        // Only language-neutral backdrops qualify. The first becomes the backdrop and the second
        // the thumbnail, so a movie with a single neutral backdrop gets no thumbnail.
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

        // Built as a copy of the stored row, so any field not listed keeps its stored value.
        // lastFetchedAt and the language are set here, which makes getOrFetchMetadata treat the
        // row as fresh in this language.
        val newMetadata = metadata.copy(
            tmdbId = details.id.toLong(),
            tmdbCollectionId = details.belongsToCollection?.id?.toLong(),
            metadataSource = when {
                // resetOverrides turns any source back to TMDB. Otherwise USER and NFO stay as
                // they were.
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
            remotePosterUrl = buildTmdbImageUrl(bestPosterPath, "w342"),
            remoteBackdropUrl = buildTmdbImageUrl(bestBackdropPath, "original"),
            remoteThumbUrl = if (bestThumbPath != null) buildTmdbImageUrl(bestThumbPath, "original") else null,
            remoteLogoUrl = resolvedLogoUrl,
            // Preserve local artwork overrides.
            localPosterPath = metadata.localPosterPath,
            localBackdropPath = metadata.localBackdropPath,
            localLogoPath = metadata.localLogoPath,
            localThumbPath = metadata.localThumbPath,
            lastFetchedAt = System.currentTimeMillis(),
            fetchState = FetchState.OK,
            preferredMetadataLanguage = requestedLanguage
        )
        // Metadata is written before credits, so a failure while saving credits still leaves the
        // new metadata stored.
        mediaMetadataV2Dao.insert(newMetadata)

        // Persist cast (first 30) and key crew (Director, Writer)
        val castData = details.credits?.cast?.take(30) ?: emptyList()
        // Crew keeps only exact 'Director' or 'Writer' jobs. Cast is capped at the first 30 in
        // TMDb order.
        val crewData = (details.credits?.crew ?: emptyList()).filter { it.job == "Director" || it.job == "Writer" }
        val (persons, credits) = buildCredits(item.id, castData, crewData)
        persistCredits(item.id, persons, credits)


        Log.i("TmdbRepositoryV2", "Successfully updated metadata for Movie: ${newMetadata.title} (TMDb ID: $movieId)")
    }


    /**
     * Refreshes an episode against its show's TMDb ID, then rewrites the parent show row and show
     * cast from the same details, unless the sync set says that show was already written. It needs
     * a file, a parent item with a metadata row, and season and episode numbers; any missing one
     * returns without writing.
     */
    private suspend fun refreshEpisodeMetadata(
        item: MediaItem,
        metadata: MediaMetadataV2,
        force: Boolean,
        languageOverride: String? = null,
        resetOverrides: Boolean = false,
        refreshedShowsThisSync: MutableSet<Long>? = null,
    ) {
        val preferredLanguage = languageOverride ?: metadata.preferredMetadataLanguage

        val files = mediaFileDao.getFilesByItemId(item.id)
        val firstFile = files.firstOrNull() ?: return
        val parsed = FilenameParser.parse(firstFile.filename, firstFile.packName)
        val parentId = item.parentId ?: return
        val parent = mediaItemDao.getById(parentId) ?: return
        val parentMeta = mediaMetadataV2Dao.getById(parent.id) ?: return

        // The lookup uses the parent show's ID, not the episode's own tmdbId. An ID found by
        // searching is stored on the episode, and on the parent only when the show write below
        // runs.
        var tmdbId = parentMeta.tmdbId?.toInt()
        if (tmdbId == null) {
            // Primary query: the non-blank cleaned title, else the parsed show title, else the
            // parent's stored title.
            val primarySearchTitle = parsed.searchTitlePrimary?.takeIf { it.isNotBlank() } ?: parsed.showTitle ?: parentMeta.title
            val fallbackSearchTitle = parsed.showTitle ?: parentMeta.title
            android.util.Log.d("TmdbRepositoryV2", "Searching TMDb for Show: '$primarySearchTitle' (Year: ${parsed.year})")
            var searchResult = api.searchTvShows(apiKey, primarySearchTitle, parsed.year)
            tmdbId = searchResult.results.firstOrNull()?.id

            if (tmdbId == null && parsed.year != null) {
                android.util.Log.d("TmdbRepositoryV2", "Retrying TMDb Show search without year: '$primarySearchTitle'")
                searchResult = api.searchTvShows(apiKey, primarySearchTitle)
                tmdbId = searchResult.results.firstOrNull()?.id
            }

            // Third try with the parsed show title or the parent title, only when that differs
            // from the primary query.
            if (tmdbId == null && fallbackSearchTitle != primarySearchTitle) {
                android.util.Log.d("TmdbRepositoryV2", "Retrying TMDb Show search with original query: '$fallbackSearchTitle'")
                searchResult = api.searchTvShows(apiKey, fallbackSearchTitle)
                tmdbId = searchResult.results.firstOrNull()?.id
            }

            if (tmdbId == null) {
                android.util.Log.w("TmdbRepositoryV2", "No TMDb match found for Show: '$primarySearchTitle'")
                // The attempt timestamp goes on the episode row, not on the parent.
                mediaMetadataV2Dao.updateFetchTimestamp(item.id, System.currentTimeMillis())
                return
            }
            android.util.Log.d("TmdbRepositoryV2", "Found TMDb match for Show '$primarySearchTitle': ID $tmdbId")
        }

        // A missing season or episode number returns here, after any search requests above,
        // without storing the ID that was found.
        val sNum = item.seasonNumber ?: return
        val eNum = item.episodeNumber ?: return

        android.util.Log.d("TmdbRepositoryV2", "Fetching details for Show ID $tmdbId, Season $sNum, Episode $eNum")
        // Show and episode details are fetched in the preferred language, en-US by default.
        val fetchLanguage = preferredLanguage ?: "en-US"
        // Both requests use the same language, so the episode and show text come back in matching
        // language.
        val showDetails = api.getTvShowDetails(tmdbId, apiKey, fetchLanguage)
        val episodeDetails = api.getTvEpisodeDetails(tmdbId, sNum, eNum, apiKey, fetchLanguage)

        // Fetch the show logo, then the show's backdrops and posters from its images.
        val showLogoUrl = fetchAndSelectBestTvShowLogoUrl(tmdbId, showDetails.images?.logos, preferredLanguage)
        // A separate images request from the logo path. It supplies the backdrop and posters
        // shared by the episode and the show.
        val showImagesResp = api.getTvShowImages(tmdbId, apiKey)
        // Label-less = language-neutral backdrop.
        val showBackdropPath = showImagesResp.backdrops
            ?.firstOrNull { it.iso6391.isNullOrBlank() }?.filePath
        val normalizedLangForPoster = preferredLanguage?.trim()?.lowercase()?.takeIf {
            it.isNotBlank() && it != "en" && it != "eng"
        }
        // Highest-scoring poster, first on ties. It falls back to the show's own posterPath when
        // no poster has a path. The episode row gets the show's poster, backdrop and logo.
        val showLocalePosterPath = showImagesResp.posters
            ?.filter { !it.filePath.isNullOrBlank() }
            ?.maxByOrNull { scoreTvImage(it, normalizedLangForPoster) }
            ?.filePath ?: showDetails.posterPath

        // Episodes whose metadata came from an NFO file protect their existing values.
        val nfoSecuresStill = metadata.metadataSource == MetadataSource.NFO
        // For the episode, both USER and NFO survive unless resetOverrides is set.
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
        // Example: an NFO row titled 'Pilot' with parsedTitle 'Show S01E01' keeps 'Pilot'. If the
        // title equals parsedTitle, TMDb's name wins, and with no name episode 3 becomes 'Episode
        // 3'.
        val resolvedTitle = when {
            nfoAuthoredTitle -> metadata.title
            else -> episodeDetails.name?.takeIf { it.isNotBlank() } ?: "Episode ${item.episodeNumber}"
        }
        // nfoWins keeps a stored value only when the row is NFO-sourced and the value is non-null;
        // otherwise TMDb's value replaces it, even a null one. releaseYear here is the show's
        // first-air year, not the episode's.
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
            remotePosterUrl = buildTmdbImageUrl(showLocalePosterPath, "w342"),
            remoteBackdropUrl = buildTmdbImageUrl(showBackdropPath, "original"),
            remoteLogoUrl = showLogoUrl,
            remoteThumbUrl = buildTmdbImageUrl(episodeDetails.stillPath, "original"),
            localThumbPath = metadata.localThumbPath,
            lastFetchedAt = System.currentTimeMillis(),
            fetchState = FetchState.OK,
            preferredMetadataLanguage = preferredLanguage,
        )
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
        // Episode credits are replaced before the sync-set check, so every sibling episode still
        // gets its own guest stars and crew.
        persistCredits(item.id, personsTv, creditsTv)

        // Idempotency guard: the SHOW row + its credits are a side effect of refreshing the
        // episode, not the episode itself. Refresh them once per show per sync pass -- the
        // first episode of each show writes the (identical) result, subsequent sibling
        // episodes skip the redundant write.
        if (refreshedShowsThisSync != null && !refreshedShowsThisSync.add(parent.id)) {
            // Reached only when a set was passed and add returned false because the show was
            // already in it. The episode is already written, so returning here skips just the
            // parent row and the show cast.
            android.util.Log.d(
                "TmdbRepositoryV2",
                "Skipping side-effect SHOW write for ${parent.id}: already refreshed this sync.",
            )
            android.util.Log.i(
                "TmdbRepositoryV2",
                "Successfully updated metadata for Episode: S${sNum}E${eNum} - ${episodeMetadata.title}",
            )
            return
        }

        // Reached when no set was passed or this is the show's first episode in the set, which add
        // has just recorded. A stored IMDb ID is kept; otherwise one extra request is made, and
        // its failure only logs and leaves the ID null.
        val tvImdbId = parentMeta.imdbId ?: try {
            api.getTvShowExternalIds(tmdbId, apiKey).imdbId
        } catch (e: Throwable) {
            android.util.Log.w("TmdbRepositoryV2", "Failed to fetch external_ids for show $tmdbId: ${e.message}")
            null
        }

        // Unlike the episode, an NFO show source becomes TMDB here. Only USER survives without
        // resetOverrides.
        val showExistingSource = when {
            resetOverrides -> MetadataSource.TMDB
            parentMeta.metadataSource == MetadataSource.USER -> MetadataSource.USER
            else -> MetadataSource.TMDB
        }

        // Show text fields are overwritten from TMDb with no NFO protection. The title falls back
        // to the stored title only when both TMDb names are blank, and fields not listed keep
        // their stored values.
        val updatedParentMeta = parentMeta.copy(
            tmdbId = tmdbId.toLong(),
            metadataSource = showExistingSource,
            title = showDetails.name?.takeIf { it.isNotBlank() } ?: showDetails.originalName?.takeIf { it.isNotBlank() } ?: parentMeta.title,
            originalTitle = showDetails.originalName,
            overview = showDetails.overview,
            releaseDate = showDetails.firstAirDate,
            releaseYear = showDetails.firstAirDate?.take(4)?.toIntOrNull(),
            // Hardware-locale match first, US broadcast parity second.
            certification = run {
                val ratings = showDetails.contentRatings?.results
                val deviceMatch = ratings?.firstOrNull { it.country == DEVICE_COUNTRY }?.rating?.takeIf { it.isNotBlank() }
                val usMatch = ratings?.firstOrNull { it.country == "US" }?.rating?.takeIf { it.isNotBlank() }
                // Example: ratings [US 'TV-14', device country blank] gives 'TV-14', because a
                // blank device rating counts as no match.
                deviceMatch ?: usMatch
            },
            certificationCountry = run {
                val ratings = showDetails.contentRatings?.results
                val deviceMatch = ratings?.firstOrNull { it.country == DEVICE_COUNTRY }?.rating?.takeIf { it.isNotBlank() }
                val usMatch = ratings?.firstOrNull { it.country == "US" }?.rating?.takeIf { it.isNotBlank() }
                // Repeats the lookup above so that the recorded country always matches whichever
                // rating was chosen.
                if (deviceMatch != null) DEVICE_COUNTRY else if (usMatch != null) "US" else null
            },
            genresCsv = TmdbGenreNames.tvIdsCsv(showDetails.genres),
            remotePosterUrl = buildTmdbImageUrl(showLocalePosterPath, "w342"),
            remoteBackdropUrl = buildTmdbImageUrl(showBackdropPath, "original"),
            remoteLogoUrl = showLogoUrl,
            localPosterPath = parentMeta.localPosterPath,      // preserved
            localBackdropPath = parentMeta.localBackdropPath,  // preserved
            localLogoPath = parentMeta.localLogoPath,          // preserved
            lastFetchedAt = System.currentTimeMillis(),
            fetchState = FetchState.OK,
            numberOfSeasons = showDetails.numberOfSeasons,
            numberOfEpisodes = showDetails.numberOfEpisodes,
            showStatus = when (showDetails.status) {
                "Returning Series" -> ShowStatus.RETURNING
                "Ended" -> ShowStatus.ENDED
                "Canceled" -> ShowStatus.CANCELED
                else -> ShowStatus.UNKNOWN
            },
            networkName = showDetails.networks?.firstOrNull()?.name,
            imdbId = tvImdbId,
        )
        // The parent row is written before its cast, mirroring the order used for the episode.
        mediaMetadataV2Dao.insert(updatedParentMeta)

        // TV aggregated show cast (up to 30 main cast members)
        val (personsShow, creditsShow) = buildCredits(
            mediaItemId = parent.id,
            castMembers = resolveShowCast(showDetails).take(30),
            crewMembers = emptyList(),
        )
        // Show cast uses aggregate credits when present, capped at 30, with no crew.
        persistCredits(parent.id, personsShow, creditsShow)

        android.util.Log.i("TmdbRepositoryV2", "Successfully updated metadata for Episode: S${sNum}E${eNum} - ${episodeMetadata.title} (showImdbId=$tvImdbId)")
    }

    /**
     * Looks up a TV show on TMDb, fills in its details, images, ratings and credits,
     * and stores the result.
     */
    private suspend fun refreshShowMetadata(
        item: MediaItem, metadata: MediaMetadataV2, force: Boolean,
        languageOverride: String? = null, resetOverrides: Boolean = false,
        refreshedShowsThisSync: MutableSet<Long>?
    ) {
        // Used for the details request, logo choice, and as the language stored on the row.
        val preferredMetadataLanguage = languageOverride ?: metadata.preferredMetadataLanguage
        // NFO counts as a user pick for keeping the ID, although the source written below keeps
        // only USER.
        val isCurrentUserPick = metadata.metadataSource == MetadataSource.USER || metadata.metadataSource == MetadataSource.NFO
        // The stored ID is kept unless forced; a forced refresh keeps it only for USER or NFO rows
        // without resetOverrides. Example: force on a TMDB row searches by the stored title again.
        var tmdbId: Int? = if (!force || (!resetOverrides && isCurrentUserPick)) metadata.tmdbId?.toInt() else null

        if (tmdbId == null) {
            // Shows search by the stored title alone, with no year or fallback query, and the
            // first result wins.
            val searchTitle = metadata.title
            Log.d("TmdbRepositoryV2", "Searching TMDb for Show: '$searchTitle'")
            val searchResponse = api.searchTvShows(apiKey, searchTitle)
            tmdbId = searchResponse.results.firstOrNull()?.id
            if (tmdbId == null) {
                Log.w("TmdbRepositoryV2", "No TMDb match found for Show: '$searchTitle'")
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
        val backdropUrl = showImages.backdrops?.firstOrNull { it.iso6391.isNullOrBlank() }?.filePath
        // Lowercased with Locale.ROOT. 'en', 'eng', blank or null leave posterIso null, so English
        // posters rank highest.
        val normalizedPreferredLanguage = preferredMetadataLanguage?.trim()?.lowercase(Locale.ROOT)
        val posterIso = when (normalizedPreferredLanguage) {
            null, "", "en", "eng" -> null
            else -> normalizedPreferredLanguage
        }
        val posterUrl = showImages.posters
            ?.filter { !it.filePath.isNullOrBlank() }
            ?.maxByOrNull { scoreTvImage(it, posterIso) }
            ?.filePath
            ?: showDetails.posterPath

        // Takes the ID from the details response, not the searched value. Fields not listed keep
        // their stored values.
        val entity = metadata.copy(
            tmdbId = showDetails.id.toLong(),
            title = showDetails.name?.takeIf { it.isNotBlank() }
                ?: showDetails.originalName?.takeIf { it.isNotBlank() }
                ?: metadata.title,
            originalTitle = showDetails.originalName,
            overview = showDetails.overview,
            releaseDate = showDetails.firstAirDate,
            releaseYear = showDetails.firstAirDate?.take(4)?.toIntOrNull(),
            genresCsv = TmdbGenreNames.tvIdsCsv(showDetails.genres), // CSV of TMDb TV genre ids
            // TV certifications come from content_ratings.
            // Prefer the device country, fall back to "US".
            certification = showDetails.contentRatings?.results
                ?.firstOrNull { it.country == DEVICE_COUNTRY }
                ?.rating?.takeIf { it.isNotBlank() }
                ?: showDetails.contentRatings?.results
                    ?.firstOrNull { it.country == "US" }
                    ?.rating?.takeIf { it.isNotBlank() },
            certificationCountry = when {
                // The same device-then-US order as the certification, so the recorded country
                // belongs to the chosen rating.
                showDetails.contentRatings?.results
                    ?.firstOrNull { it.country == DEVICE_COUNTRY }
                    ?.rating?.isNotBlank() == true -> DEVICE_COUNTRY
                showDetails.contentRatings?.results
                    ?.firstOrNull { it.country == "US" }
                    ?.rating?.isNotBlank() == true -> "US"
                else -> null
            },

            remotePosterUrl = buildTmdbImageUrl(posterUrl, "w342"),
            remoteBackdropUrl = buildTmdbImageUrl(backdropUrl, "original"),
            remoteLogoUrl = initialLogoUrl,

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
            networkName = showDetails.networks?.firstOrNull()?.name,

            metadataSource = when {
                // An NFO source becomes TMDB here. Only USER survives without resetOverrides.
                resetOverrides -> MetadataSource.TMDB
                metadata.metadataSource == MetadataSource.USER -> MetadataSource.USER
                else -> MetadataSource.TMDB
            },
            lastFetchedAt = System.currentTimeMillis(),
            fetchState = FetchState.OK,
            preferredMetadataLanguage = preferredMetadataLanguage
        )

        // Keep an existing imdbId; otherwise look it up via the show's external ids.
        val imdbIdResolved = metadata.imdbId ?: try {
            // Only called when no IMDb ID is stored. A failure is logged and gives null.
            api.getTvShowExternalIds(showDetails.id, apiKey).imdbId
        } catch (e: Throwable) {
            Log.w("TmdbRepositoryV2", "Failed to fetch external_ids for show ${showDetails.id}: ${e.message}")
            null
        }

        // The IMDb ID is merged after the copy, so entity itself still carries the stored value.
        // The row is written with the resolved one.
        mediaMetadataV2Dao.insert(entity.copy(imdbId = imdbIdResolved))

        // Credits go on this show item, capped by CAST_LIMIT, with no crew.
        val (persons, credits) = buildCredits(item.id, resolveShowCast(showDetails).take(CAST_LIMIT), emptyList())
        persistCredits(item.id, persons, credits)

        // Marks the show as written so that later episode refreshes in the same sync skip their
        // parent write. A show that returned early on a search miss is not marked.
        refreshedShowsThisSync?.add(item.id)

        Log.i("TmdbRepositoryV2", "Successfully updated metadata for TV Show: ${entity.title} (imdbId=$imdbIdResolved)")
    }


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
        // No metadata row means there is nothing to read or update, so the result is null.
        val metadata = mediaMetadataV2Dao.getById(showItemId) ?: return@withContext null

        // Already populated - skip the extra HTTP call.
        if (metadata.imdbId != null) return@withContext metadata.imdbId

        // Without a TMDb ID there is nothing to look up, so it returns null without a request.
        val tmdbId = (metadata.tmdbId ?: return@withContext null).toInt()
        // A failed request and a null IMDb ID from TMDb both return null and write nothing, so the
        // next call asks again.
        val fetchedImdbId = runCatching {
            api.getTvShowExternalIds(tmdbId, apiKey).imdbId
        }.onFailure {
            Log.w("TmdbRepositoryV2", "ensureShowImdbId: failed to fetch external_ids for tmdbId=$tmdbId: ${it.message}")
        }.getOrNull() ?: return@withContext null

        // Stores a copy that changes only imdbId, so later calls return it from the database.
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
        val existingShowId = mediaItemDao.findShowIdByTmdbId(show.id.toLong())
        // An existing show is returned as is, without being refreshed.
        if (existingShowId != null) return@withContext existingShowId

        // The new show is marked user-identified and its metadata source is USER, so a later
        // non-forced or non-reset refresh keeps this TMDb ID.
        val showItem = MediaItem(type = MediaItemType.SHOW, identitySource = IdentitySource.USER)
        val showId = mediaItemDao.insert(showItem)
        // The title may be empty when the search result has no name. The forced refresh below
        // replaces it if TMDb supplies one.
        val metadata = MediaMetadataV2(
            mediaItemId = showId,
            tmdbId = show.id.toLong(),
            metadataSource = MetadataSource.USER,
            title = show.name.orEmpty()
        )
        mediaMetadataV2Dao.insert(metadata)

        try {
            // Forced, but with resetOverrides false and a USER source, so refreshShowMetadata
            // keeps the given ID instead of searching by title.
            getOrFetchMetadata(showId, force = true)
        } catch (e: Exception) {
            // A failure is logged and the ID is still returned, leaving the placeholder row with
            // only its ID, source and name.
            Log.w("TmdbRepositoryV2", "findOrCreateShowByTmdbId: enrichment failed for showId=$showId: ${e.message}")
        }

        showId
    }

    /**
     * Stateless helpers for language normalisation, image scoring, SVG detection and URL building.
     * Members marked internal are visible anywhere in the module.
     */
    companion object Helpers {
        /**
         * Cap on show cast members in refreshShowMetadata; the movie and episode paths use a
         * literal 30.
         */
        private const val CAST_LIMIT = 30

        /** Normalises a user-configured language tag to lowercase, or null for English / blank input. */
        internal fun normalizePreferredLanguage(lang: String?): String? =
            lang?.trim()?.lowercase()?.takeIf { it.isNotBlank() && it != "en" && it != "eng" }

        /** Scores a TMDB image entry for preference-based sorting (higher = more preferred). */
        internal fun scoreImage(img: TmdbImage, pref: String?): Int {
            // Example with pref 'fr': 'FR' scores 3, 'en' 2, null or blank 1, 'de' 0. With pref
            // null, English is the top score at 2.
            val lang = img.language?.trim()?.lowercase()
            return when {
                // Pref is compared as given, so it must already be trimmed and lowercased, as
                // normalizePreferredLanguage returns it.
                pref != null && lang == pref -> 3
                lang == "en" || lang == "eng" -> 2
                lang.isNullOrBlank() -> 1
                else -> 0
            }
        }

        /** Scores a TMDB image detail entry for preference-based sorting (higher = more preferred). */
        internal fun scoreTvImage(img: TmdbImageDetail, pref: String?): Int {
            // Same ranking as scoreImage, read from the iso6391 field of the TV image type.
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
    private fun <T> nfoWins(nfoWins: Boolean, nfoValue: T?, fallback: T?): T? =
        if (nfoWins && nfoValue != null) nfoValue else fallback
}
