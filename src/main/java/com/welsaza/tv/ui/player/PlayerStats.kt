package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.VideoHdrType

/**
 * Video and audio playback statistics.
 */
data class PlayerStats(
    val fps: Float? = null,
    val displayRefreshHz: Float? = null,
    val bitrateKbps: Long? = null,
    val networkKbps: Long? = null,
    val videoCodec: String? = null,
    val resolution: String? = null,
    val hdrType: VideoHdrType? = null,
    val audioCodec: String? = null,
    val audioLayout: String? = null,
    val audioIsAtmos: Boolean = false,
    val audioIsDtsX: Boolean = false
)
