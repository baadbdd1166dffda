/*
 * Publishes segments for an episode into the model's _episodeSegments state, looked up by the
 * show's IMDb id, season and episode.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem

internal suspend fun loadEpisodeSegments(item: LogicalMediaItem?, model: PlayerViewModel) {
    // A null item, or a missing season, episode or parent id, returns without touching the state.
    // A non-episode or an unresolved IMDb id clears the state to null.
    val mediaItem = item?.item ?: return
    if (mediaItem.type != MediaItemType.EPISODE) {
        model._episodeSegments.value = null
        return
    }
    val season = mediaItem.seasonNumber ?: return
    val episode = mediaItem.episodeNumber ?: return
    val showId = mediaItem.parentId ?: return
    // Stored metadata is tried first; tmdbRepository is asked only when that lookup yields no id.
    val imdbId = model.mediaMetadataV2Dao.getById(showId)?.imdbId
        ?: model.tmdbRepository.ensureShowImdbId(showId)
        ?: run {
            model._episodeSegments.value = null
            return
        }
    model._episodeSegments.value = model.introDbRepository.getSegments(imdbId, season, episode)
}
