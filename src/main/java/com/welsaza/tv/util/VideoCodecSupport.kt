/*
 * Answers two questions about a video MIME type: whether the device has a regular decoder for it,
 * and what short codec name to show for it. The availability check can treat Dolby Vision types as
 * HEVC, and it counts a missing type or a failed lookup as available.
 */
package com.welsaza.tv.util

import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log

object VideoCodecSupport {
    private const val TAG = "VideoCodecSupport"

    /**
     * Checks if the device can decode the given video MIME type.
     * Uses MediaCodecList.findDecoderForFormat which internally checks format support.
     *
     * When dvProfile7FilterEnabled is on, Dolby Vision MIME types are checked as HEVC.
     * A null or blank MIME type, or a failed lookup, counts as available.
     */
    fun isDecoderAvailable(
        mime: String?,
        width: Int? = null,
        height: Int? = null,
        dvProfile7FilterEnabled: Boolean = false
    ): Boolean {
        if (mime.isNullOrBlank()) return true

        // When the filter is on, the lookup asks about an HEVC decoder instead of a Dolby Vision
        // one.
        val effectiveMime = if (dvProfile7FilterEnabled && isDolbyVisionMime(mime)) {
            "video/hevc"
        } else {
            mime
        }

        return try {
            val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            // An unknown size falls back to 1280x720, so a call with only a MIME type still builds
            // a complete format.
            val format = MediaFormat.createVideoFormat(
                effectiveMime,
                width ?: 1280,
                height ?: 720
            )
            // A non-null result names a decoder that claims support for this format.
            codecList.findDecoderForFormat(format) != null
        } catch (e: Exception) {
            Log.w(TAG, "findDecoderForFormat failed for mime=$effectiveMime (original=$mime): ${e.message}")
            true
        }
    }

    private fun isDolbyVisionMime(mime: String): Boolean {
        val lower = mime.lowercase()
        // Matching is by substring on the lowercased type, so "video/dolby-vision" and any type
        // containing "dvhe" or "dvh1" match.
        return lower.contains("dolby-vision") || lower.contains("dvhe") || lower.contains("dvh1")
    }

    /**
     * Returns a human-readable codec name from its MIME type.
     */
    fun displayCodecName(mime: String?): String {
        if (mime.isNullOrBlank()) return "unknown"
        val lower = mime.lowercase()
        // The first matching branch wins. For example, "video/x-ms-mpeg4v3" also contains "mpeg4",
        // but it becomes "MP43 (Microsoft MPEG-4 v3)". An unmatched "video/foo" falls through to
        // "FOO".
        return when {
            lower.contains("x-ms-mpeg4v3") || lower.contains("mp43") -> "MP43 (Microsoft MPEG-4 v3)"
            lower.contains("wmv1") -> "WMV1"
            lower.contains("wmv2") -> "WMV2"
            lower.contains("wmv3") || lower.contains("x-ms-wmv") -> "WMV3 / VC-1"
            lower.contains("cinepak") -> "Cinepak"
            lower.contains("indeo") -> "Indeo"
            lower.contains("h263") -> "H.263"
            lower.contains("rv10") || lower.contains("rv20") || lower.contains("rv30") || lower.contains("rv40") -> "RealVideo"
            lower.contains("theora") -> "Theora"
            lower.contains("avc") || lower.contains("h264") -> "H.264"
            lower.contains("hevc") || lower.contains("h265") -> "H.265"
            lower.contains("vp9") -> "VP9"
            lower.contains("vp8") -> "VP8"
            lower.contains("av01") || lower.contains("av1") -> "AV1"
            lower.contains("mp4v") || lower.contains("mpeg4") -> "MPEG-4"
            else -> mime.substringAfterLast('/').uppercase()
        }
    }
}
