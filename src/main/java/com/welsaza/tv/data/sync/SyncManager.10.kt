package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.MediaType
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.util.ParsedMedia
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager
    @Inject
    constructor(
        private val mediaTrackDao: MediaTrackV2Dao,
        private val mediaItemDao: MediaItemDao,
        private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    ) {
        /**
         * processSidecarSubtitles: Takes the list of companion subtitle entries (a path, optionally
         * followed by a tab and a file name), extracts language codes and special flags (Forced/SDH),
         * replaces the file's existing sidecar tracks and upserts the new V2 tracks.
         */
        private suspend fun processSidecarSubtitles(
            mediaFileId: Long,
            paths: List<String>,
        ) {
            // An empty list returns before the delete, so existing sidecar tracks are kept rather
            // than cleared.
            if (paths.isEmpty()) return

            // 1. Clear existing sidecar subtitle tracks for this file
            mediaTrackDao.deleteTracksBySource(mediaFileId, TrackSource.SIDECAR)

            // 2. Deduplicate by path (case-insensitive) - keep first occurrence
            val seen = mutableSetOf<String>()
            val distinctPaths = mutableListOf<Pair<String, String>>() // (fullPath, filename)
            for (entry in paths) {
                val path: String
                val filename: String
                // An entry of the form "path<TAB>name" keeps the part after the tab only as the
                // display name. The path itself is stored unchanged.
                val tabIdx = entry.indexOf('\t')
                if (tabIdx >= 0) {
                    path = entry.substring(0, tabIdx)
                    val fileNameRaw = entry.substring(tabIdx + 1)
                    filename = fileNameRaw.substringAfterLast('/').substringAfterLast('\\')
                } else {
                    path = entry
                    filename = entry.substringAfterLast('/').substringAfterLast('\\')
                }
                val lower = filename.lowercase(Locale.US)

                // Skip OS metadata files
                if (lower.startsWith("._") || lower == ".ds_store" || lower == "thumbs.db") {
                    continue
                }

                // Deduplication keys on the lowercased full path, not the file name, and the first
                // entry wins, so its display name is the one stored.
                val key = path.lowercase(Locale.US)
                if (seen.add(key)) {
                    distinctPaths.add(path to filename)
                }
            }

            val tracks =
                distinctPaths.mapIndexed { idx, (fullPath, filename) ->
                    val ext = filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
                    // A null result is stored as "und", and the title falls back to "External
                    // Subtitle N", where N is 1-based.
                    val langCode = detectSidecarLanguage(filename)
                    val lower = filename.lowercase(Locale.ROOT)

                    // Detect special subtitle flags (Forced, SDH)
                    val isForced = Regex("(^|[._\\- ])forced([._\\- ]|$)").containsMatchIn(lower)
                    val isSdh =
                        Regex("(^|[._\\- ])(sdh|hi)([._\\- ]|$)").containsMatchIn(lower)

                    // trackIndex is the position after filtering and deduplication, so indexes
                    // always run 0..n-1 without gaps.
                    MediaTrackV2(
                        mediaFileId = mediaFileId,
                        priority = 1000,
                        trackIndex = idx,
                        kind = TrackKind.SUBTITLE,
                        language = langCode ?: "und",
                        title = getLanguageLabel(langCode) ?: "External Subtitle ${idx + 1}",
                        codec = ext.uppercase(Locale.ROOT),
                        format = mapSubtitleFormatByExtension(ext),
                        source = TrackSource.SIDECAR,
                        externalPath = fullPath,
                        externalFilename = filename,
                        isForced = isForced,
                        isSdh = isSdh,
                    )
                }

            mediaTrackDao.upsert(tracks)
        }

        private fun getLanguageLabel(langCode: String?): String? {
            if (langCode == null || langCode == "und") return null
            if (langCode.length !in 2..3) return null
            return try {
                val loc = Locale(langCode)
                // The label follows the device's default locale, so the same file can get
                // different titles on different devices.
                val display = loc.getDisplayLanguage(Locale.getDefault())
                if (display.isNotEmpty()) {
                    // Some locales write language names in lowercase. This capitalizes only the
                    // first letter, so "anglais" becomes "Anglais".
                    val formatted = display.replaceFirstChar { it.uppercase() }
                    // getDisplayLanguage returns the code itself when it has no name for it.
                    // Treating that as no label lets the caller use its fallback title.
                    if (formatted.isNotEmpty() && formatted != langCode) formatted else null
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }

        private fun mapSubtitleFormatByExtension(ext: String): SubtitleFormat =
            when (ext) {
                "srt" -> SubtitleFormat.SRT
                "ass", "ssa" -> SubtitleFormat.ASS
                "vtt" -> SubtitleFormat.VTT
                "sub", "idx" -> SubtitleFormat.VOBSUB
                "pgs" -> SubtitleFormat.PGS
                else -> SubtitleFormat.OTHER
            }

        /**
         * Detect the language code of a subtitle sidecar from its filename.
         * Algorithm:
         * 1. Strip the final extension only.
         * 2. Split on dots, spaces, underscores, dashes.
         * 3. Skip semantic/quality words.
         * 4. Examine tokens from the end backward to find a known language code or name.
         * Returns an ISO 639-1 style 2-char code, or null if not detectable.
         */
        private fun detectSidecarLanguage(filename: String): String? {
            // Strip only the final extension so parts like ".1080p" are kept for tokenization
            val nameWithoutExt = filename.substringBeforeLast('.', filename)
            val parts =
                nameWithoutExt.split(Regex("[.\\s_-]+")).filter {
                    it.isNotBlank()
                }
            // Walk from the end, looking only at the last 4 tokens.
            val window = parts.takeLast(4)
            // For "Movie.2019.1080p.en.forced.srt" the window is [2019, 1080p, en, forced].
            // Scanning from the end, the result is "en" if that code is listed in ISO_LANGUAGES_2.
            for (i in window.indices.reversed()) {
                val token = window[i].lowercase(Locale.ROOT).trim()
                if (token.isBlank()) continue
                if (token in SIDECAR_NON_LANG_TOKENS) continue

                // 2-letter ISO 639-1 code
                if (token.length == 2) {
                    if (token in ISO_LANGUAGES_2) return token
                    // A 2-letter token that is not a known code is skipped and never checked as a
                    // language name.
                    continue
                }
                // 3-letter ISO 639-2 code
                if (token.length == 3 && token in ISO3_TO_ISO2) {
                    // ISO 639-2 terminology codes are checked before bibliographic aliases.
                    return ISO3_TO_ISO2[token]
                }
                if (token.length == 3 && token in BIBLIOGRAPHIC_LANG_ALIASES) {
                    return BIBLIOGRAPHIC_LANG_ALIASES[token]
                }
                // Unmatched 3-letter tokens stop here. Only tokens of other lengths reach the name
                // lookup.
                if (token.length == 3) continue
                // Full language name
                LANGUAGE_NAME_TO_ISO2[token]?.let { return it }
            }
            return null
        }

        /**
         * Resolves or creates the MediaItem row; a newly created item also gets its
         * MediaMetadataV2 row. Returns the item id.
         */
        private suspend fun resolveOrCreateMediaItem(parsed: ParsedMedia): Long {
            // Any media type other than movie, episode or trailer is stored as a movie.
            val itemType =
                when (parsed.mediaType) {
                    MediaType.movie -> MediaItemType.MOVIE
                    MediaType.episode -> MediaItemType.EPISODE
                    MediaType.trailer -> MediaItemType.TRAILER
                    else -> MediaItemType.MOVIE
                }

            // Trailers return here, before the metadata row below is created.
            if (itemType == MediaItemType.TRAILER) {
                return resolveOrCreateTrailerItem(parsed)
            }

            val showTitle = parsed.showTitle
            var finalMediaItemId: Long

            if (itemType == MediaItemType.MOVIE) {
                // An existing movie is matched by title and year and returned without touching its
                // metadata.
                val existing = mediaItemDao.findMovieByTitleAndYear(parsed.title, parsed.year)
                if (existing != null) {
                    return existing.id
                }

                val mi =
                    MediaItem(
                        type = itemType,
                        parentMediaItemId = null,
                        season = parsed.season,
                        episode = parsed.episode,
                        identitySource = IdentitySource.AUTO,
                    )
                finalMediaItemId = mediaItemDao.insert(mi)
            } else if (itemType == MediaItemType.EPISODE && showTitle != null) {
                val seriesItemId = resolveOrCreateShowItem(showTitle)
                val existingEp =
                    mediaItemDao.findExistingItem(
                        type = itemType,
                        parentId = seriesItemId,
                        season = parsed.season,
                        episode = parsed.episode,
                    )
                if (existingEp != null) {
                    return existingEp.id
                }

                val mi =
                    MediaItem(
                        type = itemType,
                        parentMediaItemId = seriesItemId,
                        season = parsed.season,
                        episode = parsed.episode,
                        identitySource = IdentitySource.AUTO,
                    )
                finalMediaItemId = mediaItemDao.insert(mi)
            } else {
                val mi =
                    MediaItem(
                        type = itemType,
                        parentMediaItemId = null,
                        season = parsed.season,
                        episode = parsed.episode,
                        identitySource = IdentitySource.AUTO,
                    )
                finalMediaItemId = mediaItemDao.insert(mi)
            }

            val meta =
                MediaMetadataV2(
                    mediaItemId = finalMediaItemId,
                    title = parsed.title,
                    originalTitle = parsed.title,
                    year = parsed.year,
                    preferredMetadataLanguage = parsed.preferredMetadataLanguage,
                    lockedTitleLanguage = parsed.preferredMetadataLanguage,
                )
            // Only newly inserted items get a metadata row. All the early returns above skip it.
            mediaMetadataV2Dao.insert(meta)

            return finalMediaItemId
        }
    }
