package com.welsaza.tv.ui.details

import androidx.compose.runtime.Composable
import com.welsaza.tv.data.repository.ScoredRecommendation

/**
 * Hero content for a recommendation, rendered from its item.
 */
internal val recommendationsCarouselHeroContent: @Composable (ScoredRecommendation) -> Unit = { rec ->
    RecommendationHeroContent(item = rec.item)
}
