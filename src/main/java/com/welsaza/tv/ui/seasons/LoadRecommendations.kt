/*
 * Forwards the show's recommendations into the caller's collector, or one empty list when there is
 * no show.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Any>.loadRecommendations(
    viewModel: SeasonsViewModel,
    show: LogicalMediaItem?,
) {
    emitAll(
        if (show == null || viewModel.showId == -1L) {
            kotlinx.coroutines.flow.flowOf(emptyList())
        } else {
            recommendations(viewModel)
        },
    )
}
