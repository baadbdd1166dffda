/*
 * Loads recommendations for the view model's show, passing true as the second argument, and emits
 * the resulting list once.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.repository.ScoredRecommendation
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<ScoredRecommendation>>.emitRecommendations(
    viewModel: SeasonsViewModel
) {
    val results = viewModel.movieRecommendationRepository.recommendationsFor(
        viewModel.showId,
        true
    )
    emit(results)
}
