/*
 * Draws the poster of the recommendation at a given lazy-list index, using the list held at
 * construction.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welsaza.tv.data.repository.ScoredRecommendation

class RecommendationUpcomingRowItemContent(
    private val items: List<ScoredRecommendation>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items.
        RecommendationUpcomingPoster(items[index].item)
    }
}
