/*
 * Resolves TMDb IDs for movies and TV shows through title searches with fallbacks, picks the best
 * logo image for a title, and normalizes titles and filenames for matching. Search helpers query
 * the API and take the first hit, while the logo pickers rank images by language and by raster
 * versus SVG, then turn the chosen path into a w500 image URL. The public entry points move work
 * onto Dispatchers.IO and hand it to the on-IO refresh and fetch routines, with metadata rows read
 * through the database's metadata DAO.
 */
package com.welsaza.tv.data

import android.util.Log
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.data.model.TmdbImage
import com.welsaza.tv.data.model.TmdbImageDetail
import com.welsaza.tv.tmdb.TmdbApi
import com.welsaza.tv.util.ParsedMedia
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the database, the API client and the key sent with every TMDb request; each public suspend
 * method switches to Dispatchers.IO itself, so callers may call from any dispatcher.
 */
class TmdbRepository(
    private val db: AppDatabase,
    private val api: TmdbApi,
    private val apiKey: String
) {
    /**
     * Obtained once when the repository is built; refreshAllMetadata reads every row through it.
     */
    private val metaDao = db.mediaMetadataDao()

    /**
     * A null path yields a null URL, so a logo picker that found nothing can pass its empty choice
     * straight through and return null.
     */
    private fun buildTmdbImageUrl(filePath: String?, size: String): String? {
        return filePath?.let { "https://image.tmdb.org/t/p/$size$it" }
    }

    /**
     * Case-insensitive extension check; a null path counts as not SVG.
     */
    private fun isSvg(filePath: String?): Boolean =
        filePath?.endsWith(".svg", ignoreCase = true) == true

    private suspend fun fetchAndSelectBestMovieLogoUrl(movieId: Int, preferredLanguage: String?): String? {
        // English codes and blanks are dropped, so pref is non-null only for a real non-English
        // language; English already ranks second, and a blank preference must not let unlabelled
        // images reach the top score.
        val pref = preferredLanguage?.trim()?.lowercase()
            ?.takeIf { it.isNotBlank() && it != "en" && it != "eng" }

        // Preferred language > English > no language > anything else
        fun score(img: TmdbImage): Int {
            val lang = img.language?.trim()?.lowercase()
            // With pref "fr": "fr" scores 3, " EN " scores 2, null or blank scores 1 and "de"
            // scores 0.
            return when {
                pref != null && lang == pref -> 3
                lang == "en" || lang == "eng" -> 2
                lang.isNullOrBlank() -> 1
                else -> 0
            }
        }

        return try {
            Log.d("TmdbRepository", "Fetching MOVIE images for movieId $movieId to find a logo.")
            // Any failure from this call, such as a network error or bad response, is caught below
            // and turns into a null URL.
            val imagesResponse = api.getMovieImages(movieId, apiKey)

            val logos = imagesResponse.logos
                ?.filter { !it.filePath.isNullOrBlank() }
                ?: emptyList()

            // Raster and SVG are split into tiers: a raster logo in any language beats every SVG,
            // and SVGs are ranked only when no raster exists.
            val nonSvg = logos.filter { !isSvg(it.filePath) }
            val svg = logos.filter { isSvg(it.filePath) }

            // maxByOrNull keeps the first of equal scores, so API order breaks ties; with raster
            // logos scored [1, 2, 2] the first score-2 image wins.
            val best = nonSvg.maxByOrNull(::score)
                ?: svg.maxByOrNull(::score)

            val logoPath = best?.filePath
            val fullUrl = buildTmdbImageUrl(logoPath, "w500")
            fullUrl
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine can stop instead of the cancel being
            // swallowed as a missing logo.
            if (e is CancellationException) throw e
            Log.w("TmdbRepository", "Failed to fetch or select MOVIE logo for movieId $movieId: ${e.message}", e)
            null
        }
    }

    private suspend fun fetchAndSelectBestTvShowLogoUrl(
        showId: Int,
        logosFromDetails: List<TmdbImageDetail>?,
        preferredLanguage: String?
    ): String? {
        val pref = preferredLanguage?.trim()?.lowercase()
            ?.takeIf { it.isNotBlank() && it != "en" && it != "eng" }

        // Preferred language > English > no language > anything else
        fun score(img: TmdbImageDetail): Int {
            val lang = img.iso6391?.trim()?.lowercase()
            return when {
                pref != null && lang == pref -> 3
                lang == "en" || lang == "eng" -> 2
                lang.isNullOrBlank() -> 1
                else -> 0
            }
        }

        Log.d(
            "TmdbRepository",
            "fetchAndSelectBestTvShowLogoUrl - showId: $showId. Received logosFromDetails count: ${logosFromDetails?.size ?: "null"}"
        )

        return try {
            // Logos already taken from the show details are reused to avoid a request; a null or
            // empty list both trigger the images call.
            val logosList = if (logosFromDetails != null && logosFromDetails.isNotEmpty()) {
                Log.d("TmdbRepository", "Using logosFromDetails for showId $showId. Count: ${logosFromDetails.size}")
                logosFromDetails
            } else {
                Log.d("TmdbRepository", "LogosFromDetails is null or empty for showId $showId. Fetching TV_SHOW images from API.")
                val imagesResponse = api.getTvShowImages(showId, apiKey)
                Log.d(
                    "TmdbRepository",
                    "api.getTvShowImages for showId $showId - Response null: ${imagesResponse == null}, Logos count from API: ${imagesResponse?.logos?.size ?: "N/A"}"
                )
                imagesResponse.logos
            }

            // A null logos list from the API is treated as empty, and entries with blank paths are
            // dropped before ranking.
            val available = logosList?.filter { !it.filePath.isNullOrBlank() } ?: emptyList()

            // strongly prefer raster over svg
            val nonSvg = available.filter { !isSvg(it.filePath) }
            val svg = available.filter { isSvg(it.filePath) }

            // Same tiering as for movies: the best raster by language score, else the best SVG,
            // else null.
            val bestLogo = nonSvg.maxByOrNull(::score)
                ?: svg.maxByOrNull(::score)

            Log.d(
                "TmdbRepository",
                "fetchAndSelectBestTvShowLogoUrl - showId: $showId. ChosenLogo: ${bestLogo?.filePath}, Lang: ${bestLogo?.iso6391}"
            )

            val logoPath = bestLogo?.filePath
            val fullUrl = buildTmdbImageUrl(logoPath, "w500")
            Log.d("TmdbRepository", "fetchAndSelectBestTvShowLogoUrl - showId: $showId. Returning URL: $fullUrl")
            fullUrl
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.w("TmdbRepository", "Failed to fetch or select TV_SHOW logo for showId $showId: ${e.message}", e)
            null
        }
    }

    // ---------------------------------------------------------------------
    // Title candidate helpers
    // ---------------------------------------------------------------------

    private fun normalizeQueryTitle(raw: String?): String? {
        // Only trims; case and punctuation are kept because this string is sent as the search
        // query.
        return raw?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun normalizeForTitleMatch(raw: String?): String? {
        val s = raw?.trim()?.lowercase() ?: return null
        if (s.isBlank()) return null

        // Lowercases, turns every run of characters outside a-z, 0-9 and space into a space, and
        // collapses spaces; "Spider-Man: No Way Home" becomes "spider man no way home", and a
        // title with nothing left becomes null.
        return s
            .replace(Regex("[^a-z0-9 ]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            .ifBlank { null }
    }

    /**
     * Returns an empty string rather than null; after the same cleanup it strips part, pt or disc
     * markers with a number, so "Movie Part 2" becomes "movie".
     */
    private fun normalizeTitleStem(raw: String?): String {
        val t = raw?.trim()?.lowercase().orEmpty()
        return t
            .replace(Regex("[^a-z0-9 ]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            .replace(Regex("(?i)\\b(part|pt|disc)\\s*\\d+\\b"), " ")
            .replace(Regex("\\(\\d+\\)"), " ")
            .replace(Regex("\\[[^]]*]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    private fun hasPartMarker(filename: String): Boolean {
        val l = filename.lowercase()

        // Matches substrings anywhere in the lowercased name rather than whole words, so a number
        // in parentheses or any of these fragments counts as a part marker.
        if (Regex("\\(\\d+\\)").containsMatchIn(l)) return true
        if (l.contains("part") || l.contains("pt.") || l.contains("pt ") || l.contains("disc")) return true

        return false
    }

    private fun isPartTwoPlus(filename: String): Boolean {
        val l = filename.lowercase()
        // Recognizes only parts 2 and 3, and the "pt." forms only when the digit follows the dot
        // directly.
        return l.contains("(2)") || l.contains("part 2") || l.contains("pt.2") || l.contains("pt 2") ||
                l.contains("(3)") || l.contains("part 3") || l.contains("pt.3") || l.contains("pt 3")
    }

    private fun looksLikeSpecial(season: Int?, episode: Int?): Boolean {
        val s = season
        val e = episode
        // Only season 0 with episode 0 counts; a null season or episode returns false.
        if (s == 0 && e == 0) return true

        return false
    }

    private fun extractEpisodeTitleCandidate(parsed: ParsedMedia?): String? {
        return normalizeForTitleMatch(parsed?.episodeTitleCandidate)
    }

    private fun extractEpisodeTitleFromFilenameFallback(filename: String): String? {
        // Handles: "S01 E00 - Hoedown.mkv"
        val base = filename.substringAfterLast('/')
            .replace(Regex("\\.[A-Za-z0-9]{2,4}$"), "")

        // Matches a season tag followed by episode 0 or 00, or a standalone E0 or E00, skips
        // spaces, dots, underscores and hyphens, then captures text up to the first '['; "S01 E00
        // - Hoedown.mkv" gives "Hoedown", which normalizes to "hoedown".
        val m = Regex("(?i)(?:s\\d{1,2}\\s*e0{1,2}|s\\d{1,2}e0{1,2}|\\be0{1,2}\\b)[ ._\\-]*([^\\[]+)")
            .find(base)

        // No match gives a null group and so a null title.
        val raw = m?.groupValues?.getOrNull(1)
        return normalizeForTitleMatch(raw)
    }

    // ---------------------------------------------------------------------
    // TMDb search wrappers
    // ---------------------------------------------------------------------

    /**
     * Search query fallback for MOVIES:
     * - primary title with year
     * - fallback title with year
     * - primary title without year
     */
    private suspend fun searchMovieIdWithFallback(primaryTitle: String?, fallbackTitle: String?, year: Int?): Int? {
        // The fallback is tried only when it differs from the primary after trimming; the
        // comparison is case-sensitive.
        val p = normalizeQueryTitle(primaryTitle)
        val f = normalizeQueryTitle(fallbackTitle)

        if (p != null) {
            Log.d("TmdbRepository", "TMDb MOVIE search: trying PRIMARY WITH year. Query='$p', year=$year")
            // When year is null this pass sends no year filter at all.
            val id = movieIdWithYear(year, p)
            if (id != null) return id
        }

        if (f != null && f != p) {
            Log.d("TmdbRepository", "TMDb MOVIE search: trying FALLBACK WITH year. Query='$f', year=$year")
            val id = movieIdWithYear(year, f)
            if (id != null) return id
        }

        // if search with year fails, try WITHOUT year using primary only
        if (p != null) {
            Log.d("TmdbRepository", "TMDb MOVIE search: trying PRIMARY WITHOUT year. Query='$p', year=NONE")
            // Only the primary title is retried without a year, and its result is returned even
            // when null.
            return movieIdWithoutYear(p)
        }

        return null
    }

    private suspend fun movieIdWithYear(year: Int?, p: String): Int? {
        Log.d("TmdbRepository", "TMDb MOVIE search: PRIMARY/FALLBACK WITH year. Query='$p', year=$year")
        val res = api.searchMovies(apiKey, p, year = year)
        // Takes the first result in API order; an empty result list gives null, and exceptions are
        // not caught here but reach the caller.
        return res.results.firstOrNull()?.id
    }

    private suspend fun movieIdWithoutYear(p: String): Int? {
        Log.d("TmdbRepository", "TMDb MOVIE search: PRIMARY WITHOUT year. Query='$p', year=NONE")
        val res = api.searchMovies(apiKey, p, year = null)
        return res.results.firstOrNull()?.id
    }

    /**
     * Search query fallback for TV SHOWS:
     * - primary title with year
     * - fallback title with year
     * - primary title without year
     */
    private suspend fun searchTvShowIdWithFallback(primaryTitle: String?, fallbackTitle: String?, year: Int?): Int? {
        // Same three-step order as the movie search, but against the TV search endpoint.
        val p = normalizeQueryTitle(primaryTitle)
        val f = normalizeQueryTitle(fallbackTitle)

        if (p != null) {
            Log.d("TmdbRepository", "TMDb TV_SHOW search: trying PRIMARY WITH year. Query='$p', year=$year")
            val id = tvShowIdWithYear(year, p)
            if (id != null) return id
        }

        if (f != null && f != p) {
            Log.d("TmdbRepository", "TMDb TV_SHOW search: trying FALLBACK WITH year. Query='$f', year=$year")
            val id = tvShowIdWithYear(year, f)
            if (id != null) return id
        }

        // if search with year fails, try WITHOUT year using primary only
        if (p != null) {
            Log.d("TmdbRepository", "TMDb TV_SHOW search: trying PRIMARY WITHOUT year. Query='$p', year=NONE")
            return tvShowIdWithoutYear(p)
        }

        return null
    }

    private suspend fun tvShowIdWithYear(year: Int?, p: String): Int? {
        Log.d("TmdbRepository", "TMDb TV_SHOW search: PRIMARY/FALLBACK WITH year. Query='$p', year=$year")
        // Year is passed positionally here, unlike the named argument in the movie search.
        val res = api.searchTvShows(apiKey, p, year)
        return res.results.firstOrNull()?.id
    }

    private suspend fun tvShowIdWithoutYear(p: String): Int? {
        Log.d("TmdbRepository", "TMDb TV_SHOW search: PRIMARY WITHOUT year. Query='$p', year=NONE")
        val res = api.searchTvShows(apiKey, p, null)
        return res.results.firstOrNull()?.id
    }

    suspend fun refreshAllMetadata(onProgress: suspend (SyncProgress) -> Unit) {
        // Loads every stored metadata row and sends them through the same refresh path that
        // refreshMetadataForItems uses.
        withContext(Dispatchers.IO) {
            Log.i("TmdbRepository", "Starting full library metadata refresh.")
            val allMetadata = metaDao.getAll()
            refreshMetadataForItems(allMetadata, onProgress)
        }
    }

    suspend fun refreshMetadataForItems(
        items: List<MediaMetadataEntity>,
        onProgress: suspend (SyncProgress) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            // Runs the item refresh on Dispatchers.IO, passing the progress callback along
            // unchanged.
            refreshMetadataForItemsOnIo(items, onProgress)
        }
    }

    suspend fun getOrFetchMetadata(
        pathLower: String,
        titleGuess: String?,
        maybeYear: Int?,
        force: Boolean = false
    ): MediaMetadataEntity? =
        withContext(Dispatchers.IO) {
            // Forwards the lowercased path and the guesses unchanged; force defaults to false.
            return@withContext getOrFetchMetadataOnIo(
                pathLower = pathLower,
                force = force,
                titleGuess = titleGuess,
                maybeYear = maybeYear
            )
        }
}
