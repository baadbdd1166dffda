/*
 * Emits one list of scored recommendations for the item's id and then completes, so later data
 * changes do not reach collectors.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.repository.MovieRecommendationRepository
import com.welsaza.tv.data.repository.ScoredRecommendation
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<ScoredRecommendation>>.emitRecommendations(
    repository: MovieRecommendationRepository,
    mediaItem: MediaItem,
) {
    emit(repository.recommendationsFor(mediaItem.id, false))
}
