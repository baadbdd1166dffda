/*
 * Finds and downloads OpenSubtitles subtitles for a stored movie or episode. searchSubtitles gets
 * a TMDB id through the two DAOs, searches the API by that id, falls back to a title-and-year
 * search when the id search returns nothing, and ranks the results. downloadSubtitle asks the API
 * for a link to a chosen file id, fetches it with OkHttp and writes it under a "subtitles" folder
 * in the app cache as "<mediaItemId>_<fileId>.<ext>". getCachedFile reads back that same naming.
 * Retrofit HTTP errors are turned into the app's Os* exception types.
 */
package com.welsaza.tv.source.opensubtitles

import android.content.Context
import android.util.Log
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.model.OpenSubtitlesDownloadRequest
import com.welsaza.tv.data.model.OsDownloadException
import com.welsaza.tv.data.model.OsLinkExpiredException
import com.welsaza.tv.data.model.OsMetadataMissingException
import com.welsaza.tv.data.model.OsQuotaExceededException
import com.welsaza.tv.data.model.OsRateLimitedException
import com.welsaza.tv.data.model.OsSubtitleItem
import com.welsaza.tv.data.model.OsUnauthorizedException
import com.welsaza.tv.network.OpenSubtitlesApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException

/**
 * Hilt keeps one instance. All fields are vals, so any state lives in the DAOs, the API client and
 * the cache folder.
 */
@Singleton
class OpenSubtitlesRepo @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: OpenSubtitlesApi,
    private val mediaItemDao: MediaItemDao,
    private val metadataDao: MediaMetadataV2Dao,
    private val okHttpClient: OkHttpClient,
) {
    companion object {
        private const val TAG = "OpenSubtitlesRepo"
        /**
         * Download tries per call. The wait grows with each attempt, so 2000 ms follows the first
         * failure and 4000 ms the second.
         */
        private const val MAX_DOWNLOAD_RETRIES = 3
        private const val RETRY_DELAY_MS = 2000L
    }

    /**
     * Returns every result that has at least one file, best first. Throws
     * OsMetadataMissingException when the item, its metadata or its TMDB id is missing, or when
     * the item is neither an episode nor a movie.
     */
    suspend fun searchSubtitles(
        mediaItemId: Long,
        preferredLanguageCode: String?,
        currentFilename: String?,
        currentPackName: String?,
    ): List<OsSubtitleItem> {
        try {
            val mediaItem = mediaItemDao.getById(mediaItemId)
                ?: throw OsMetadataMissingException()

            val params = when (mediaItem.type) {
                MediaItemType.EPISODE -> {
                    // Title, TMDB id and year for an episode come from the parent's metadata row.
                    // Season and episode numbers come from the episode item itself.
                    val parentId = mediaItem.parentId ?: throw OsMetadataMissingException()
                    val m = metadataDao.getById(parentId) ?: throw OsMetadataMissingException()
                    val tmdbId = m.tmdbId ?: throw OsMetadataMissingException()
                    // The year is parsed from the first four characters of releaseDate. A null
                    // date, or one that does not start with four digits, gives null.
                    SearchParams(
                        tmdbId = tmdbId.toInt(),
                        type = "episode",
                        season = mediaItem.seasonNumber,
                        episode = mediaItem.episodeNumber,
                        title = m.title,
                        year = m.releaseDate?.take(4)?.toIntOrNull(),
                    )
                }
                MediaItemType.MOVIE -> {
                    // Movie metadata is keyed by the media item id itself, not by a parent id.
                    val m = metadataDao.getById(mediaItemId) ?: throw OsMetadataMissingException()
                    val tmdbId = m.tmdbId ?: throw OsMetadataMissingException()
                    SearchParams(
                        tmdbId = tmdbId.toInt(),
                        type = "movie",
                        season = null,
                        episode = null,
                        title = m.title,
                        year = m.releaseDate?.take(4)?.toIntOrNull(),
                    )
                }
                else -> throw OsMetadataMissingException()
            }

            Log.d(TAG, "searchSubtitles request: mediaItemId=$mediaItemId tmdbId=${params.tmdbId} type=${params.type} season=${params.season} episode=${params.episode} title=${params.title} year=${params.year} preferredLang=$preferredLanguageCode filename=$currentFilename pack=$currentPackName")

            // The first search passes the TMDB id and no title.
            var responseData = api.searchSubtitles(
                params.tmdbId,
                null,
                params.type,
                params.season,
                params.episode,
            ).data

            // Falls back only when the id search is empty and a title is known. Its result
            // replaces the empty list, even if it is empty too.
            if (responseData.isEmpty() && !params.title.isNullOrBlank()) {
                Log.d(TAG, "searchSubtitles: tmdb_id returned 0 results, falling back to query=\"${params.title}\" year=${params.year}")
                responseData = api.searchSubtitles(
                    null,
                    null,
                    params.type,
                    params.season,
                    params.episode,
                    params.title,
                    params.year,
                ).data
            }

            // Used only for the log line. A null or blank language is counted under "?".
            val langSummary = responseData.groupingBy { it.attributes.language?.takeIf { l -> l.isNotBlank() } ?: "?" }
                .eachCount()
                .entries
                .sortedByDescending { it.value }
                .joinToString(", ") { "${it.key}=${it.value}" }
            Log.d(TAG, "searchSubtitles response: total=${responseData.size} languages=[$langSummary]")

            // Items with no files are dropped, because a download needs a file id. Kotlin's sort
            // is stable, so items with equal scores keep the API's order.
            val sorted = responseData
                .filter { it.attributes.files.isNotEmpty() }
                .sortedByDescending { item ->
                    subtitleRankingScore(
                        item = item,
                        preferredLanguageCode = preferredLanguageCode,
                        currentFilename = currentFilename,
                        currentPackName = currentPackName,
                    )
                }

            // Only the top five are logged. The whole sorted list is returned.
            sorted.take(5).forEachIndexed { idx, item ->
                val f = item.attributes.files.firstOrNull()
                Log.d(TAG, "  [#${idx + 1}] lang=${item.attributes.language} downloads=${item.attributes.downloadCount} release=${item.attributes.release} file=${f?.fileName} fileId=${f?.fileId}")
            }

            return sorted
        } catch (e: HttpException) {
            // 401 and 403 become unauthorized, 429 becomes rate-limited, and 5xx becomes
            // "server_unavailable". Any other code keeps its number in the message.
            Log.e(TAG, "searchSubtitles HTTP ${e.code()}: ${e.message}", e)
            when (e.code()) {
                401, 403 -> throw OsUnauthorizedException(e)
                429 -> throw OsRateLimitedException(e)
                in 500..599 -> throw OsDownloadException("server_unavailable", e)
                else -> throw OsDownloadException("HTTP ${e.code()}", e)
            }
        } catch (e: Exception) {
            // Non-HTTP errors, including OsMetadataMissingException, are logged and rethrown
            // unchanged.
            Log.e(TAG, "searchSubtitles failed: ${e.message}", e)
            throw e
        }
    }

    /**
     * Returns the written file, or null when the response body was missing or empty. Only 5xx
     * replies to the link request are retried. Other HTTP codes, a blank link, a failed link fetch
     * and I/O errors leave at once.
     */
    suspend fun downloadSubtitle(fileId: Int, mediaItemId: Long): File? {
        var lastException: Exception? = null

        repeat(MAX_DOWNLOAD_RETRIES) { attempt ->
            try {
                val response = api.requestDownload(OpenSubtitlesDownloadRequest(fileId))
                val link = response.link
                if (link.isBlank()) {
                    Log.e(TAG, "POST /download returned blank link for fileId=$fileId")
                    // This is thrown outside the HttpException handler, so it is not retried.
                    throw OsLinkExpiredException()
                }

                // Takes the text after the last dot, so "show.en.vtt" gives "vtt". A name with no
                // dot, or no name at all, gives "srt".
                val ext = response.fileName?.substringAfterLast('.', "srt") ?: "srt"
                val targetFile = cacheFile(mediaItemId, fileId, ext)
                // Creates the cache subfolder, which may not exist yet before the first download.
                targetFile.parentFile?.mkdirs()

                val request = Request.Builder().url(link).build()
                okHttpClient.newCall(request).execute().use { downloadResp ->
                    if (!downloadResp.isSuccessful) {
                        Log.e(TAG, "Subtitle CDN download failed HTTP ${downloadResp.code} for fileId=$fileId")
                        throw OsLinkExpiredException()
                    }
                    // A null body writes nothing, so the check below can return null.
                    downloadResp.body?.bytes()?.let { bytes ->
                        targetFile.writeBytes(bytes)
                    }
                }

                // This return is non-local and leaves downloadSubtitle from inside repeat.
                return if (targetFile.exists() && targetFile.length() > 0) targetFile else null

            } catch (e: HttpException) {
                // The error body is read once. It is used both for the log line and for the quota
                // wait time.
                val body = e.response()?.errorBody()?.string()
                Log.e(TAG, "POST /download HTTP ${e.code()} for fileId=$fileId (attempt ${attempt + 1}/$MAX_DOWNLOAD_RETRIES) — $body")
                when (e.code()) {
                    // A 406 is read as an exhausted download quota.
                    406 -> throw parseQuotaException(body)
                    401, 403 -> throw OsUnauthorizedException(e)
                    429 -> throw OsRateLimitedException(e)
                    in 500..599 -> {
                        lastException = e
                        // The last attempt does not wait. After three 5xx replies the loop ends
                        // and the throw below carries the last error as its cause.
                        if (attempt < MAX_DOWNLOAD_RETRIES - 1) {
                            delay(RETRY_DELAY_MS * (attempt + 1))
                        }
                    }
                    else -> throw OsDownloadException("HTTP ${e.code()}", e)
                }
            }
        }

        throw OsDownloadException("server_unavailable", lastException)
    }

    /**
     * Tries the exact name first, then any non-empty file whose base name is
     * "<mediaItemId>_<fileId>". For example, a request with the default "srt" still finds
     * "42_1001.vtt".
     */
    fun getCachedFile(fileId: Int, mediaItemId: Long, ext: String = "srt"): File? {
        val file = cacheFile(mediaItemId, fileId, ext)
        if (file.exists() && file.length() > 0) return file
        // Check any extension
        val dir = File(context.cacheDir, "subtitles")
        dir.listFiles()?.forEach { f ->
            if (f.nameWithoutExtension == "${mediaItemId}_$fileId" && f.length() > 0) return f
        }
        return null
    }

    /**
     * downloadSubtitle and getCachedFile both use this path, so they agree on file names.
     */
    private fun cacheFile(mediaItemId: Long, fileId: Int, ext: String): File {
        val dir = File(context.cacheDir, "subtitles")
        return File(dir, "${mediaItemId}_$fileId.$ext")
    }

    private fun subtitleRankingScore(
        item: com.welsaza.tv.data.model.OsSubtitleItem,
        preferredLanguageCode: String?,
        currentFilename: String?,
        currentPackName: String?,
    ): Double {
        // A language match adds 1000 and the best name match adds at most 100. Downloads add less
        // than 1, so they only break ties. For example, a matching language, a full name match and
        // 250 downloads give 1000 + 100 + 250 / 251 ≈ 1101.
        val languageScore = if (!preferredLanguageCode.isNullOrBlank() &&
            item.attributes.language.equals(preferredLanguageCode, ignoreCase = true)
        ) 1_000.0 else 0.0

        // The release name and every file name are scored, and only the best one counts.
        val candidateNames = buildList {
            item.attributes.release?.let(::add)
            addAll(item.attributes.files.mapNotNull { it.fileName })
        }

        // A null or blank filename or pack name scores 0 for that side. If there are no
        // candidates, the match is 0.
        val bestCandidateMatch = candidateNames.maxOfOrNull { candidate ->
            maxOf(
                normalizedTokenSimilarity(candidate, currentFilename),
                normalizedTokenSimilarity(candidate, currentPackName),
            )
        } ?: 0.0
        val matchScore = bestCandidateMatch * 100.0

        // Tie-breaker: prefer more downloaded files.
        val downloads = item.attributes.downloadCount.toDouble()
        val popularityScore = downloads / (downloads + 1.0)
        return languageScore + matchScore + popularityScore
    }

    private fun normalizedTokenSimilarity(candidate: String?, reference: String?): Double {
        val candidateTokens = normalizeSubtitleTokens(candidate)
        val referenceTokens = normalizeSubtitleTokens(reference)
        // Divides by the larger set's size, not by the true union. {the, show, s01e02, 1080p}
        // against {the, show, s01e02, 720p, web} gives 3/5 = 0.6.
        if (candidateTokens.isEmpty() || referenceTokens.isEmpty()) return 0.0
        val intersection = candidateTokens.intersect(referenceTokens).size.toDouble()
        val union = maxOf(candidateTokens.size, referenceTokens.size).toDouble()
        return intersection / union
    }

    private fun parseQuotaException(body: String?): OsQuotaExceededException {
        if (body.isNullOrBlank()) return OsQuotaExceededException()
        // Finds the first number before "hour(s)" and the first before "min" in any case. "5 hours
        // 30 minutes" gives 5 and 30, and a missing part stays null.
        val hoursMatch = Regex("""(\d+)\s*hours?""", RegexOption.IGNORE_CASE).find(body)
        val minutesMatch = Regex("""(\d+)\s*min""", RegexOption.IGNORE_CASE).find(body)
        return OsQuotaExceededException(
            hoursMatch?.groupValues?.get(1)?.toIntOrNull(),
            minutesMatch?.groupValues?.get(1)?.toIntOrNull(),
        )
    }

    /**
     * "The.Show.S01E02.1080p.mkv" becomes {the, show, s01e02, 1080p}. The text after the last dot
     * is removed before splitting, release names included, and one-character tokens are dropped.
     */
    private fun normalizeSubtitleTokens(value: String?): Set<String> {
        if (value.isNullOrBlank()) return emptySet()
        return value
            .lowercase(Locale.US)
            .substringBeforeLast('.')
            .split(Regex("[^a-z0-9]+"))
            .filter { it.length >= 2 }
            .toSet()
    }

    /**
     * Holds what both the id search and the title fallback need. The title and year are used only
     * by the fallback.
     */
    private data class SearchParams(
        val tmdbId: Int,
        val type: String,
        val season: Int?,
        val episode: Int?,
        val title: String?,
        val year: Int?,
    )
}
