/*
 * Picks the episode id to resume from, and returns -1 when there are no seasons or nothing to
 * resume.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Prefers the most recently played in-progress episode, otherwise the one after the last completed episode.
private suspend fun resumeEpisodeId(
    episodes: List<LogicalMediaItem>,
    seasonMap: Map<Int, List<LogicalMediaItem>>
): Long {
    if (seasonMap.isEmpty()) return -1L

    // Season lists are joined in map iteration order, and that order decides what counts as "next"
    // below.
    val orderedEpisodes = seasonMap.values.flatten()
    // An episode counts as in progress if it has a user state that is not completed and has a
    // resume position above zero; a null position counts as zero.
    val hasIncomplete = episodes.filter { episode ->
        val userState = episode.userState
        userState != null && !userState.isCompleted && (userState.resumePositionMs ?: 0L) > 0L
    }.maxByOrNull { it.userState?.lastPlayedAt ?: it.userState?.updatedAt ?: 0L }
    if (hasIncomplete != null) return hasIncomplete.item.id

    val completedIndex = orderedEpisodes.indexOfLast { it.userState?.isCompleted == true }
    if (completedIndex < 0) return -1L
    val nextIndex = completedIndex + 1
    // If the last completed episode is also the final one, its own id is returned: with 5 episodes
    // and index 4 completed, index 4 comes back.
    return if (nextIndex < orderedEpisodes.size) orderedEpisodes[nextIndex].item.id else orderedEpisodes[completedIndex].item.id
}
