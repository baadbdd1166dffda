package com.welsaza.tv.data.db.entities

/**
 * Subtitle type enum
 */
enum class SubtitleFormat {
    /**
     * PGS and VOBSUB are bitmap subtitles; SRT, VTT and ASS are text.
     */
    SRT, VTT, PGS, ASS, VOBSUB, OTHER
}
