package com.welsaza.tv.ui.player

/**
 * Three places the subtitle panel can return to, NONE among them.
 */
internal enum class SubtitlePanelReturnTarget {
    NONE,
    GET_SUBTITLES,
    SETTINGS,
}
