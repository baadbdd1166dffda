package com.welsaza.tv.data.repository

import com.welsaza.tv.data.db.models.LogicalMediaItem

/** A recommended item with its score and the reason it was suggested. */
data class ScoredRecommendation(
    val item: LogicalMediaItem,
    val score: Float,
    val reason: RecommendationReason
)
