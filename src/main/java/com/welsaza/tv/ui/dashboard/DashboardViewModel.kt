package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem

private const val TAG = "DashboardViewModel"

/**
 * Groups expand in place, so episode order follows the carousel order.
 */
internal fun List<EpisodeCarouselItem>.flatMapToEpisodes(): List<LogicalMediaItem> = flatMap {
    when (it) {
        is EpisodeCarouselItem.Single -> listOf(it.episode)
        is EpisodeCarouselItem.Group -> it.episodes
    }
}

fun LogicalMediaItem.toDashboardCard(): DashboardCard? {
    // Items without metadata produce no card.
    val metadata = metadata ?: return null
    val userState = userState
    
    val subtitleParts = mutableListOf<String>()
    // An episode with a season number gets a subtitle like "S2E5". Any other item falls back to
    // the release year.
    if (item.type == MediaItemType.EPISODE && item.seasonNumber != null) {
        subtitleParts.add("S${item.seasonNumber}")
        if (item.episodeNumber != null) {
            subtitleParts.add("E${item.episodeNumber}")
        }
    } else if (metadata.releaseYear != null) {
        subtitleParts.add(metadata.releaseYear.toString())
    }
    
    // durationMs > 0 guards the division. Capping at duration keeps progress at most 1, e.g.
    // 30000/120000 gives 0.25.
    val progress = if (userState?.durationMs != null && userState.resumePositionMs != null && userState.durationMs > 0) {
        userState.resumePositionMs.coerceAtMost(userState.durationMs).toFloat() / userState.durationMs
    } else null
    
    return DashboardCard(
        id = item.id,
        title = metadata.title,
        subtitle = subtitleParts.joinToString("").takeIf { it.isNotBlank() },
        posterUrl = metadata.remotePosterUrl,
        backdropUrl = metadata.remoteBackdropUrl,
        progress = progress
    )
}
