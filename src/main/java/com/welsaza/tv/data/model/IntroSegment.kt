package com.welsaza.tv.data.model

/**
 * Positions in milliseconds; nothing here enforces startMs <= endMs.
 */
data class IntroSegment(
    val startMs: Long,
    val endMs: Long
)
