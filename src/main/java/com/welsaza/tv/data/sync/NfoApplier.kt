package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.util.NfoParser

/**
 * Idempotent applier for parsed NFO files.
 *
 * - Rows whose [MetadataSource] is **USER** are skipped entirely; no
 *   NFO is allowed to mutate them.
 * - A locked NFO is stored with source USER, any other with source NFO.
 * - For an existing row, every value the NFO carries overwrites the
 *   stored one; values the NFO lacks keep the stored value.
 */
object NfoApplier {

    private const val TAG = "NfoApplier"

    suspend fun apply(
        parsed: NfoParser.ParsedNfo,
        mediaItemId: Long,
        fingerprint: String?,
        dao: MediaMetadataV2Dao,
    ): Boolean {
        val existing = dao.getById(mediaItemId)

        // Checked before any write, so a pinned row is never touched. A locked NFO writes USER, so
        // once it is applied, later NFO applies for that item are skipped, including applies of
        // the same file after it is edited.
        if (existing?.metadataSource == MetadataSource.USER) {
            Log.d(TAG, "Skipping NFO apply for $mediaItemId: USER pin in place")
            return false
        }

        // USER also makes stampFingerprint and clearNfoSource leave the row alone from now on.
        val source = if (parsed.locked) MetadataSource.USER else MetadataSource.NFO

        // One timestamp for the whole apply, so a new row gets equal lastFetchedAt and updatedAt.
        val now = System.currentTimeMillis()
        // An empty genre list counts as absent, and premiered is preferred over aired.
        val merged = if (existing == null) {
            // Nothing there yet; seed a full row from the NFO.
            MediaMetadataV2(
                mediaItemId = mediaItemId,
                tmdbId = parsed.tmdbId,
                metadataSource = source,
                lastFetchedAt = now,
                updatedAt = now,
                title = parsed.title ?: "Unknown",
                originalTitle = parsed.originalTitle,
                overview = parsed.plot,
                tagline = parsed.tagline,
                releaseDate = parsed.premiered ?: parsed.aired,
                releaseYear = parsed.year,
                runtimeMinutes = parsed.runtime,
                voteAverage = parsed.voteAverage,
                voteCount = parsed.voteCount,
                certification = parsed.certification,
                certificationCountry = parsed.certificationCountry,
                genresCsv = parsed.genres.takeIf { it.isNotEmpty() }?.joinToString(","),
                imdbId = parsed.imdbId,
                usedMetadataLanguage = parsed.nfoLanguage,
                nfoSourceFingerprint = fingerprint,
            )
        } else {
            // NFO values win; existing values fill the gaps.
            existing.copy(
                tmdbId = parsed.tmdbId ?: existing.tmdbId,
                metadataSource = source,
                updatedAt = now,
                title = parsed.title ?: existing.title,
                originalTitle = parsed.originalTitle ?: existing.originalTitle,
                overview = parsed.plot ?: existing.overview,
                tagline = parsed.tagline ?: existing.tagline,
                releaseDate = parsed.premiered ?: parsed.aired ?: existing.releaseDate,
                releaseYear = parsed.year ?: existing.releaseYear,
                runtimeMinutes = parsed.runtime ?: existing.runtimeMinutes,
                voteAverage = parsed.voteAverage ?: existing.voteAverage,
                voteCount = parsed.voteCount ?: existing.voteCount,
                certification = parsed.certification ?: existing.certification,
                certificationCountry = parsed.certificationCountry ?: existing.certificationCountry,
                genresCsv = parsed.genres.takeIf { it.isNotEmpty() }?.joinToString(",")
                    ?: existing.genresCsv,
                imdbId = parsed.imdbId ?: existing.imdbId,
                usedMetadataLanguage = parsed.nfoLanguage ?: existing.usedMetadataLanguage,
                nfoSourceFingerprint = fingerprint,
            )
        }

        // The whole merged row is written. Fields the copy does not name, such as fetchedAt, keep
        // their stored values. The fingerprint is replaced even when it is null.
        dao.insert(merged)
        Log.i(
            TAG,
            "Applied NFO for $mediaItemId: source=$source, tmdbId=${merged.tmdbId}, " +
                "title=${merged.title}, stub=${parsed.isStub}",
        )
        // False is returned only when a USER row blocked the apply.
        return true
    }

    /**
     * Stamp the fingerprint on an existing v2 row without touching
     * any content fields. USER rows are left alone.
     */
    suspend fun stampFingerprint(
        mediaItemId: Long,
        fingerprint: String?,
        dao: MediaMetadataV2Dao,
    ) {
        // A missing row is not created, because there is no content to attach the fingerprint to.
        val existing = dao.getById(mediaItemId) ?: return
        if (existing.metadataSource == MetadataSource.USER) return
        dao.insert(
            existing.copy(
                nfoSourceFingerprint = fingerprint,
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    /**
     * Clear the NFO source of a row. Flips `metadata_source` to TMDB so
     * TMDbRefresh will repopulate content fields on its next pass.
     * USER rows and rows without NFO provenance are left alone.
     */
    suspend fun clearNfoSource(mediaItemId: Long, dao: MediaMetadataV2Dao) {
        val existing = dao.getById(mediaItemId) ?: return
        if (existing.metadataSource == MetadataSource.USER) return
        // Also clears a non-NFO row that still carries a fingerprint, for example one set by
        // stampFingerprint.
        if (existing.metadataSource != MetadataSource.NFO &&
            existing.nfoSourceFingerprint == null
        ) return
        // Content fields are kept until TMDb refresh overwrites them. A lastFetchedAt of zero is
        // older than any real refresh time.
        dao.insert(
            existing.copy(
                metadataSource = MetadataSource.TMDB,
                lastFetchedAt = 0L,
                nfoSourceFingerprint = null,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        Log.i(TAG, "Cleared NFO source for $mediaItemId; TMDb refresh will repopulate")
    }
}
