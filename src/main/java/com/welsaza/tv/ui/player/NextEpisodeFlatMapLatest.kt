/*
 * Acts as a suspend transform from the current logical media item to its following episode,
 * forwarding everything the chosen flow emits.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class NextEpisodeFlatMapLatest(private val model: PlayerViewModel) :
    suspend (FlowCollector<MediaItem?>, LogicalMediaItem?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<MediaItem?>, item: LogicalMediaItem?) {
    val mediaItem = item?.item
    // The item must be an EPISODE with parentId, seasonNumber and episodeNumber all non-null;
    // failing any check skips the DAO query.
    val result: Flow<MediaItem?> =
      if (mediaItem != null &&
        mediaItem.type == MediaItemType.EPISODE &&
        mediaItem.parentId != null &&
        mediaItem.seasonNumber != null &&
        mediaItem.episodeNumber != null
      ) {
        // Example: parent 42, season 2, episode 5 asks the DAO for what follows episode 5 of
        // season 2 under parent 42.
        model.mediaItemDao.observeNextEpisode(
          parentId = mediaItem.parentId.toLong(),
          seasonNumber = mediaItem.seasonNumber.toInt(),
          currentEpisode = mediaItem.episodeNumber.toInt(),
        )
      } else {
        // Non-episodes and items lacking numbering yield one null, so no next episode is offered.
        flowOf(null)
      }
    // emitAll suspends until the chosen flow completes, so a DAO flow keeps feeding the collector
    // until this invocation is cancelled.
    collector.emitAll(result)
  }
}
