package com.welsaza.tv.data.model

/**
 * Domain model representing timeline segment bounds for a specific episode.
 * All values are measured in milliseconds.
 * Individual fields are nullable to represent segments that do not exist.
 */
data class EpisodeSegments(
    val intro: IntroSegment?,
    val recap: IntroSegment?,
    val outro: IntroSegment?
)
