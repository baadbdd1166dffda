/*
 * Two subtitle placement choices; SubtitleStyle defaults to BOTTOM.
 */
package com.welsaza.tv.data.model

enum class SubtitlePosition {
    BOTTOM, TOP
}
