package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Represents an item on the episode carousel: either a group of episodes
 * sharing a parent, or a single episode.
 */
sealed class EpisodeCarouselItem {
    /** Multiple episodes grouped under the same parent */
    data class Group(
        /** Episodes in this group */
        val episodes: List<LogicalMediaItem>,
        /** The representative episode shown on the card */
        val representative: LogicalMediaItem,
        /** Season numbers found in this group */
        val seasonNumbers: List<Int>,
        /** Number of episodes in this group */
        val episodeCount: Int,
        /** The parent ID used for grouping */
        val parentId: Long
    ) : EpisodeCarouselItem()

    /** Single episode */
    data class Single(
        val episode: LogicalMediaItem
    ) : EpisodeCarouselItem()
}
