package com.welsaza.tv.data.sync

import com.welsaza.tv.util.NfoParser
import com.welsaza.tv.util.isSystemJunkFile

/**
 * Stateless logic for picking the one `.nfo` to bind to a video file
 * and for computing a source-type-aware fingerprint for that `.nfo`.
 *
 * # Selection rule
 *
 * Inputs:
 *   - `videoBasename` — filename without extension, original case.
 *   - `folderNfos`   — every `.nfo` file that lives in the same directory as the
 *                      video, in any case.
 *
 * Outputs (in priority order):
 *   1. **Exact basename** — `<videoBasename>.nfo` (case-insensitive).
 *   2. **Sole-in-folder fallback** — if exactly one `.nfo` exists in the folder
 *      and it is not `movie.nfo` / `tvshow.nfo` / `season.nfo` — accept it.
 *   3. **Folder-level fallback** — `movie.nfo` for movies, `tvshow.nfo` for
 *      TV shows; episodes have no folder-level fallback.
 *   4. Otherwise — return `null` (no NFO for this video).
 */
object NfoResolver {

    enum class SelectionRule {
        /** `<basename>.nfo` exists — the canonical match. */
        EXACT_BASENAME,

        /** Folder has exactly one NFO and it is not movie/tvshow/season. */
        SOLE_NFO_IN_FOLDER,

        /** Folder-level `movie.nfo` / `tvshow.nfo` chosen by the kind. */
        FOLDER_LEVEL_FALLBACK,
    }

    data class NfoFile(
        /** Filename portion, original case. */
        val filename: String,
        /** Fingerprint per source type — see the fingerprint functions below. */
        val fingerprint: String,
        /** Path on disk / cloud. */
        val path: String,
        /** Lowercase form of the path. */
        val pathLower: String,
    )

    data class Match(
        val file: NfoFile,
        val rule: SelectionRule,
    )

    /**
     * Resolve the one NFO to bind to [videoBasename] inside [folderNfos].
     *
     * @param videoBasename name of the video **without** its extension,
     *   e.g. `Movie (2024)` for `Movie (2024).mkv`.
     * @param folderNfos every `.nfo` in the same directory.
     * @param kind media kind of the video; selects the folder-level fallback.
     * @return the matched [Match] or `null` if no rule fires.
     */
    fun resolveForVideo(
        videoBasename: String,
        folderNfos: List<NfoFile>,
        kind: NfoParser.NfoKind,
    ): Match? {
        /**
         * With no candidates no rule can fire.
         */
        if (folderNfos.isEmpty()) return null

        // Rule 1 — exact `<basename>.nfo`.
        val expected = "${videoBasename}.nfo".lowercase()
        /**
         * Matching ignores case, so `Movie.NFO` binds to `movie`; if several names differ only in
         * case, the first in list order wins.
         */
        folderNfos.firstOrNull { it.filename.equals(expected, ignoreCase = true) }?.let {
            return Match(it, SelectionRule.EXACT_BASENAME)
        }

        // Rule 2 — sole NFO in folder, not movie/tvshow/season.
        if (folderNfos.size == 1) {
            val nfo = folderNfos[0]
            // A lone folder-level file is refused here so it is reported under rule 3 instead: for
            // a movie a lone `movie.nfo` still matches as FOLDER_LEVEL_FALLBACK, while for an
            // episode a lone `tvshow.nfo` yields null.
            if (!nfo.filename.equals("movie.nfo", ignoreCase = true) &&
                !nfo.filename.equals("tvshow.nfo", ignoreCase = true) &&
                !nfo.filename.equals("season.nfo", ignoreCase = true)
            ) {
                return Match(nfo, SelectionRule.SOLE_NFO_IN_FOLDER)
            }
        }

        // Rule 3 — folder-level fallback by kind; none for episodes.
        val movieNfoName = when (kind) {
            NfoParser.NfoKind.MOVIE -> "movie.nfo"
            NfoParser.NfoKind.TVSHOW -> "tvshow.nfo"
            // Episodes skip rule 3, so a folder holding only `tvshow.nfo` or `season.nfo` gives
            // them no NFO.
            NfoParser.NfoKind.EPISODE -> null
        }
        if (movieNfoName != null) {
            folderNfos.firstOrNull { it.filename.equals(movieNfoName, ignoreCase = true) }?.let {
                return Match(it, SelectionRule.FOLDER_LEVEL_FALLBACK)
            }
        }

        return null
    }

    // ── Fingerprint computation ──────────────────────────────────────────────────
    //
    // The fingerprint is a single opaque string. The format per source type:
    //
    //   fs       → "mtime:<epoch_ms>:size:<bytes>"
    //   dropbox  → "hash:<content_hash>"
    //   google_drive → "md5:<md5Checksum>"

    fun filesystemFingerprint(mtimeEpochMs: Long, sizeBytes: Long): String =
        "mtime:$mtimeEpochMs:size:$sizeBytes"

    /**
     * The prefix keeps fingerprints from different source types distinct, e.g. `abc` becomes
     * `hash:abc`.
     */
    fun dropboxFingerprint(contentHash: String): String = "hash:$contentHash"

    fun googleDriveFingerprint(md5Checksum: String): String = "md5:$md5Checksum"

    /** True for non-junk files with an `.nfo` extension (any case). */
    fun isNfo(filename: String): Boolean {
        // Junk is checked first, so a junk file is never treated as an NFO even with an `.nfo`
        // extension.
        if (isSystemJunkFile(filename)) return false
        // With no dot the extension is empty, so `nfo` alone is rejected; `.nfo` and `A.NFO` are
        // accepted.
        val ext = filename.substringAfterLast('.', "").lowercase()
        return ext == "nfo"
    }
}
