/*
 * Feeds the show's episode list, run through mapEpisodesFlow for the requested user, into the
 * caller's collector.
 */
package com.welsaza.tv.ui.seasons

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Any>.loadEpisodes(
    viewModel: SeasonsViewModel,
    requestedUserId: String?,
) {
    // emitAll suspends until the mapped flow completes.
    emitAll(
        mapEpisodesFlow(
            episodes = viewModel.mediaItemDao.observeEpisodesByParent(viewModel.showId),
            requestedUserId = requestedUserId,
        ),
    )
}
