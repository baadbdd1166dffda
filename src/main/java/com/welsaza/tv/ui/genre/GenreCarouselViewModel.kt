package com.welsaza.tv.ui.genre

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.StateFlow

/** Shelf data and focus state shared with the genre carousel UI. */
interface GenreCarouselViewModel {
  val genreShelves: StateFlow<List<GenreShelf>>
  /**
   * Map keys are show ids, so each show holds at most one episode.
   */
  val continueWatchingEpisodeByShowId: StateFlow<Map<Long, LogicalMediaItem>>
  var lastFocusedGenre: String?
  var lastFocusedItemKey: String?
  var pendingFocusRestore: Boolean
}
