package com.welsaza.tv.data.model

/**
 * Maps raw DTO into domain model, or null when no segment is present.
 */
fun IntroDbResponseDto.toDomain(): EpisodeSegments? {
    // Only start and end carry over; confidence and submission count are dropped here.
    val intro = this.intro?.let { IntroSegment(startMs = it.startMs, endMs = it.endMs) }
    val recap = this.recap?.let { IntroSegment(startMs = it.startMs, endMs = it.endMs) }
    val outro = this.outro?.let { IntroSegment(startMs = it.startMs, endMs = it.endMs) }

    val segments = EpisodeSegments(intro = intro, recap = recap, outro = outro)
    // With all three segments absent this returns null instead of an empty EpisodeSegments, so
    // callers need a single null check.
    return if (segments.intro != null || segments.recap != null || segments.outro != null) {
        segments
    } else {
        null
    }
}
