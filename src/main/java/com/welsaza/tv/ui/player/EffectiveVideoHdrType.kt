/*
 * Maps Dolby Vision to HDR10 when fallback is enabled; every other type, including null, passes
 * through unchanged.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.VideoHdrType

internal suspend fun effectiveVideoHdrType(
    type: VideoHdrType?,
    fallbackEnabled: Boolean
): VideoHdrType? =
    if (fallbackEnabled && type == VideoHdrType.DOLBY_VISION) VideoHdrType.HDR10 else type
