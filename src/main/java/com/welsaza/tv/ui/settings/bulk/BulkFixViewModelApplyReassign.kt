/*
 * Moves each previewed file onto the matching season and episode of the chosen TMDb show, deletes
 * source items left with no files, then force-fetches metadata for the show and for newly created
 * episodes. Enrichment failures are caught and logged, and the count of applied previews is
 * emitted last.
 */
package com.welsaza.tv.ui.settings.bulk

import android.util.Log

import com.welsaza.tv.data.model.TmdbShowResult

/** Apply episode assignments from the reassign preview, then eagerly enrich so metadata is ready. */
internal suspend fun BulkFixViewModel.applyReassignEnrichment(
    show: TmdbShowResult,
    applicable: List<BulkReassignItemPreview>
) {
    // Read before findOrCreateShowByTmdbId, so it is non-null only if the show already existed;
    // only then is the show re-fetched below.
    val oldShowId = mediaItemDao.findShowIdByTmdbId(show.id.toLong())
    val newShowId = tmdbRepository.findOrCreateShowByTmdbId(show)
    val newEpisodeIds = mutableSetOf<Long>()
    var updated = 0

    for (preview in applicable) {
        for (mapping in preview.mappings) {
            val episodeRef = findOrCreateEpisode(newShowId, mapping.season, mapping.episode)
            mediaFileDao.updateMediaItemId(mapping.file.id, episodeRef.id)
            // Only newly created episodes are collected for forced enrichment.
            if (episodeRef.wasCreated) newEpisodeIds.add(episodeRef.id)
        }
        // An item still holding files not in its mappings is kept.
        if (mediaFileDao.countByMediaItemId(preview.itemId) == 0) {
            mediaItemDao.deleteById(preview.itemId)
        }
        // Counts previews, not files: two previews with three mappings each emit 2.
        updated++
    }

    // Best-effort: the reassign is already committed, so a failed enrichment is only logged.
    if (oldShowId != null) {
        try {
            tmdbRepository.getOrFetchMetadata(newShowId, true)
        } catch (e: Exception) {
            Log.w("BulkFixVM", "Post-reassign enrichment failed: ${e.message}")
        }
    }

    var episodeFailures = 0
    for (epId in newEpisodeIds) {
        try {
            tmdbRepository.getOrFetchMetadata(epId, true)
        } catch (e: Exception) {
            episodeFailures++
            Log.w("BulkFixVM", "Episode enrichment failed for id=$epId: ${e.message}")
        }
    }
    if (episodeFailures > 0) {
        Log.w("BulkFixVM", "$episodeFailures of ${newEpisodeIds.size} new episodes failed to enrich from TMDb")
    }

    _reassignSuccess.emit(updated)
}
