/*
 * Names the dynamic-range kinds of a video: SDR plus three HDR formats.
 */
package com.welsaza.tv.data.db.entities

enum class VideoHdrType {
    SDR,
    HDR10,
    HDR10_PLUS,
    DOLBY_VISION,
}
